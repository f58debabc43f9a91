package net.taldalor.xfinityshare.application;

import com.bumptech.glide.request.target.ViewTarget;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.statetracker.ApplicationStateObserver;
import net.taldalor.xfinityshare.statetracker.LifeCycleHandler;
import net.taldalor.xfinityshare.upload.NWChangeReceiver;
import net.taldalor.xfinityshare.upload.UploadManager;

/**
 * Test-only Application (robolectric.properties): the app itself. Robolectric creates the Application
 * again for every test in one JVM, while Glide's view-target tag id may be set once per process, so it is
 * cleared before the app's own onCreate sets it again. So are EventBus's default bus, so that no screen or
 * service a past test left registered receives this test's events, the app-state observer's activity
 * tracking, so that each test's app starts in the background as a new process does, the open databases
 * of past tests, and the upload queue and network-change listening of past tests' uploads.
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
            Method observer = ApplicationStateObserver.class.getDeclaredMethod("getINSTANCE");
            observer.setAccessible(true);
            Field tracking = ApplicationStateObserver.class.getDeclaredField("callBackHandler");
            tracking.setAccessible(true);
            tracking.set(observer.invoke(null), new LifeCycleHandler());
            DBFactory.flagDBToCleanUp();
            DBFactory.closeDB();
            Field uploads = UploadManager.class.getDeclaredField("uploadManager");
            uploads.setAccessible(true);
            uploads.set(null, null);
            Field listening = NWChangeReceiver.class.getDeclaredField("isRegistered");
            listening.setAccessible(true);
            listening.set(NWChangeReceiver.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
