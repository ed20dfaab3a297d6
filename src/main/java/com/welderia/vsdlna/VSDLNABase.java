package com.welderia.vsdlna;

/**
 * Common base of the DLNA control points.
 */
public class VSDLNABase
    {
    }
