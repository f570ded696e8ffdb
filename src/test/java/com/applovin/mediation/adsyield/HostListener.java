package com.applovin.mediation.adsyield;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the callbacks: one proxy serves every MAX listener type, records (and, for
 * the example, prints) each call with its arguments, and hands in the bid of each load.
 */
final class HostListener implements InvocationHandler {
    final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Object[]> arguments = new CopyOnWriteArrayList<>();
    private final BidInfo bid;
    private final boolean print;
    private final Object proxy;

    HostListener(BidInfo bid, boolean print) {
        this.bid = bid;
        this.print = print;
        proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
                MaxAdViewAdapterListener.class, MaxInterstitialAdapterListener.class,
                MaxRewardedAdapterListener.class, MaxNativeAdAdapterListener.class, BidInfo.Provider.class}, this);
    }

    <T> T as(Class<T> type) {
        return type.cast(proxy);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getBidInfo":
                return bid;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "HostListener";
        }
        events.add(method.getName());
        arguments.add(args == null ? new Object[0] : args);
        if (print) {
            System.out.println("  " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
        }
        return null;
    }

    /** The first argument of the last call of that name. */
    Object argument(String event) {
        int index = events.lastIndexOf(event);
        return index < 0 ? null : arguments.get(index)[0];
    }

    /** Runs the main thread until the callback of that name has come, for at most five seconds. */
    void await(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** Runs what the main thread has queued. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The real MAX SDK, with verbose logging. Under Robolectric the APK path is null, and the SDK
     * fails on it, so it is pointed at an existing file, as a device's would be.
     */
    static AppLovinSdk sdk() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("host", ".apk");
        apk.deleteOnExit();
        context.getApplicationInfo().sourceDir = apk.getPath();
        AppLovinSdkSettings settings = new AppLovinSdkSettings(context);
        settings.setVerboseLogging(true);
        return AppLovinSdk.getInstance("host-example-sdk-key", settings, context);
    }
}
