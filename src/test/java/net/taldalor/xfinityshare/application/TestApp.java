package net.taldalor.xfinityshare.application;

import com.bumptech.glide.request.target.ViewTarget;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Test-only Application (robolectric.properties): the app itself. Robolectric creates the Application
 * again for every test in one JVM, while Glide's view-target tag id may be set once per process, so it is
 * cleared before the app's own onCreate sets it again. So is EventBus's default bus, so that no screen or
 * service a past test left registered receives this test's events.
 */
public class TestApp extends XfinityShareClient {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
