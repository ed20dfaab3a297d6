package com.welderia.vsdlna;

/**
 * The UPnP stack of the media server controller, a service of its own.
 */
public class VSServerControllerUpnpService extends VSRendererControllerUpnpService
    {
    }
