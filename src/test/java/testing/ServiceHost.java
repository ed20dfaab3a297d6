package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does Android's part for the app's services under Robolectric, which creates none itself: a service
 * that the app binds is created and its binder handed to the binder; services the app starts or
 * stops are created, started and destroyed when run() is called.
 */
public class ServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> live = new LinkedHashMap<>();

    /**
     * Lets the app bind the service: the binder handed out (typed as IBinder and the given interface)
     * creates the service when it is first used, as Android creates a service when it is bound.
     */
    public <T extends Service> void bindable(final Class<T> cls, Class<?> binderInterface) {
        final Intent intent = new Intent(app, cls);
        InvocationHandler lazy = new InvocationHandler() {
            IBinder binder;

            public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (binder == null) {
                    ServiceController<T> controller = Robolectric.buildService(cls, intent).create();
                    live.put(cls.getName(), controller);
                    binder = controller.get().onBind(intent);
                }
                try {
                    return method.invoke(binder, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        IBinder binder = (IBinder) Proxy.newProxyInstance(cls.getClassLoader(),
                new Class<?>[] { IBinder.class, binderInterface }, lazy);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
    }

    /** Carries out the starts and stops the app asked for, in order. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void run() throws ClassNotFoundException {
        ShadowApplication shadow = shadowOf(app);
        for (Intent stopped; (stopped = shadow.getNextStoppedService()) != null;) {
            ServiceController<? extends Service> controller = live.remove(stopped.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (Intent started; (started = shadow.getNextStartedService()) != null;) {
            String name = started.getComponent().getClassName();
            ServiceController controller = live.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                live.put(name, controller);
            } else {
                controller.withIntent(started);
            }
            controller.startCommand(0, 1);
        }
    }

    public <T extends Service> T get(Class<T> cls) {
        ServiceController<? extends Service> controller = live.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /** Destroys every service still alive, last created first. */
    public void shutdown() {
        Object[] controllers = live.values().toArray();
        for (int i = controllers.length - 1; i >= 0; i--) {
            ((ServiceController<?>) controllers[i]).destroy();
        }
        live.clear();
    }
}
