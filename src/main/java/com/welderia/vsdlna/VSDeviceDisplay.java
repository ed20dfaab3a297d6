/*
 * Wraps a VSDevice with a selection flag for display. Equality and hash use only the wrapped
 * device's getDevice() value, so two wrappers of the same device are equal whatever their
 * selection state.
 */
package com.welderia.vsdlna;

public class VSDeviceDisplay
    {
    private VSDevice vsDevice;
    private boolean  selected;

    public VSDeviceDisplay(VSDevice device)
	{
	this.vsDevice = device;
	this.selected = false;
	}

    public VSDevice getDevice()
	{
	return vsDevice;
	}

    public boolean equals(Object o)
	{
	if (this == o)
	    return true;
	if (o == null || getClass() != o.getClass())
	    return false;

	VSDeviceDisplay that = (VSDeviceDisplay) o;

	return vsDevice.getDevice().equals(that.vsDevice.getDevice());

	}

    public int hashCode()
	{
	return vsDevice.getDevice().hashCode();
	}

    public String toString()
	{
	// A fully hydrated device prints its friendly name followed directly by its UDN, with no
	// separator; otherwise its display string is followed by " *".
	return (vsDevice.getDevice().isFullyHydrated() ? vsDevice.getDevice().getDetails().getFriendlyName().toString()
		+ vsDevice.getDevice().getIdentity().getUdn().toString() : vsDevice.getDevice().getDisplayString() + " *");
	}

    public String getDetails()
	{
	return "Device Type: " + vsDevice.getDevice().getType().getType();

	}

    public boolean isSelected()
	{
	return selected;
	}

    public void setSelected(boolean selected)
	{
	this.selected = selected;
	}
    }
