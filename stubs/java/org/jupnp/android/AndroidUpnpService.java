// Stands in for Cling's org.fourthline.cling.android.AndroidUpnpService, which jUPnP 2.7.1 does not have:
// what the binder of the app's UPnP Android services hands out (only the members the app calls).
package org.jupnp.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
