/*
 * Checks how the installed ExceptionCatcher routes uncaught exceptions by the class named in their
 * stack trace. thrownAt makes a throwable whose one stack frame names the given class. The test
 * installs the catcher over a recording fallback handler and raises a crash from an SDK class and
 * one from an app class. It then turns reporting off with a CONFIG_USER_SENTRY message. The
 * finally block restores the JVM's earlier default handler, since that handler is process-wide and
 * would otherwise persist into later tests.
 */
package co.ronash.pushe.internal.log;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.notification.Pack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExceptionCatcherTest {

    private static Throwable thrownAt(String className) {
        Throwable crash = new IllegalStateException("crash");
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "Source.java", 1)});
        return crash;
    }

    @Test
    public void crashOutsideTheSdkGoesOnToThePreviousHandlerAndTheSdksOwnStops() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears stored preferences so the reporting setting starts from its default.
        PreferenceStore.getInstance(app).prefs.edit().clear().commit();
        // A one-element array lets the anonymous handler record what it receives, since a local it
        // captures must be final.
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        };
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // as Logger.init installs it
            ExceptionCatcher.getInstance(app);
            // The fallback is set before install, so the catcher has a handler to pass app crashes
            // on to.
            ExceptionCatcher.setFallbackHandler(previous);
            ExceptionCatcher.install(app);
            Thread.UncaughtExceptionHandler catcher = Thread.getDefaultUncaughtExceptionHandler();

            catcher.uncaughtException(Thread.currentThread(), thrownAt("co.ronash.pushe.task.TaskDispatcher"));
            // A crash whose frame is in the SDK package is not passed on, so nothing reaches the
            // recording handler.
            assertNull(handedOn[0]);

            Throwable appCrash = thrownAt("ir.belvivia.inet.screens.MainActivity");
            catcher.uncaughtException(Thread.currentThread(), appCrash);
            // The app's crash reaches the previous handler as the very same throwable.
            assertSame(appCrash, handedOn[0]);

            // the server turns crash reports off; the app's crash still goes on
            Pack config = new Pack();
            config.put(Constants.get(""), "0");
            Message.MessageType.CONFIG_USER_SENTRY.collectionHandlerFactory.get(app)
                    .handle(Message.MessageType.CONFIG_USER_SENTRY.handlerFactory.create(config));
            Throwable unreported = thrownAt("ir.belvivia.inet.screens.MainActivity");
            catcher.uncaughtException(Thread.currentThread(), unreported);
            // With reporting turned off, the app's crash is still handed on unchanged.
            assertSame(unreported, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
