/*
 * Stand-in for Android's service host. Robolectric only records startService and bindService
 * calls; this plays the system's part for the app's services: it creates each service once,
 * delivers its start intents, hands its binder to bindService and destroys it when it stops.
 */
package com.free.wifi.password.hotspots.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public final class ServiceHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final Set<String> bound = new HashSet<>();
    private int startId;

    /** Makes the services that the app binds to bindable; a bound service stays while the app runs. */
    @SafeVarargs
    public ServiceHost(Class<? extends Service>... bindable) {
        for (Class<? extends Service> type : bindable) {
            Intent intent = new Intent(app, type);
            bound.add(intent.getComponent().flattenToString());
            Service service = service(intent.getComponent()).get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.onBind(intent));
        }
    }

    /** Runs the main looper and the services' start and stop requests until nothing is left. */
    public void idle() {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                stop(intent.getComponent());
            }
            for (String name : running.keySet().toArray(new String[0])) {
                if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                    stop(ComponentName.unflattenFromString(name));
                }
            }
            intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                service(intent.getComponent()).withIntent(intent).startCommand(0, ++startId);
            }
        } while (intent != null);
    }

    /** The running instance of a service. */
    public <T extends Service> T get(Class<T> type) {
        return type.cast(service(new ComponentName(app, type)).get());
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(ComponentName component) {
        ServiceController<? extends Service> controller = running.get(component.flattenToString());
        if (controller == null) {
            try {
                controller = Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(component.getClassName())).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(component.flattenToString(), controller);
        }
        return controller;
    }

    private void stop(ComponentName component) {
        ServiceController<? extends Service> controller = bound.contains(component.flattenToString())
                ? null : running.remove(component.flattenToString());
        if (controller != null) {
            controller.destroy();
        }
    }
}
