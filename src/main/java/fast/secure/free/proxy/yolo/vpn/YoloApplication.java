/*
 * Prepares process-wide state at startup: fills the shared settings with the server list, key and
 * identifiers, initialises MMKV, opens one single-process store with a crypt key for the key-value
 * helper, and starts logging with a fixed prefix. The subscription merger is assembled on request
 * from repository and billing singletons.
 */
package fast.secure.free.proxy.yolo.vpn;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import app.base.BaseApplication;
import app.config.model.AppSettings;
import app.prefs.KVHelper;
import app.remote.log.LogInitializer;
import app.subscription.data.PurchaseRepository;
import app.subscription.data.SubscriptionMerger;
import app.subscription.data.SubscriptionRepository;

import fast.secure.free.proxy.yolo.vpn.billing.BillingClientLifecycle;
import fast.secure.free.proxy.yolo.vpn.data.billing.AppDatabase;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;

public class YoloApplication extends BaseApplication {
    public SubscriptionMerger getSubscriptionMerger() {
        return SubscriptionMerger.getInstance(
                SubscriptionRepository.getInstance(AppDatabase.getInstance(this)),
                PurchaseRepository.getInstance(),
                BillingClientLifecycle.getInstance(this));
    }

    @Override public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex has to be installed here, before onCreate, so classes kept in secondary dex
        // files can load.
        MultiDex.install(this);
    }

    @Override public void onCreate() {
        super.onCreate();
        AppSettings settings = AppSettings.getInstance();
        settings.url = ProxyHelper.defaultList();
        settings.encryptKey = ProxyHelper.getEncryptKey();
        settings.secret = "contact@mail.example";
        settings.uuid = "pyUc8lFa/vvMyHqpj8D4U6vWPvs1Yw3u52sPnZoANEPm2lGSVV1PTC5O";

        MMKV.initialize(this, MMKVLogLevel.LevelNone);
        // The store opened below needs a root directory, so a failed initialise stops startup
        // here.
        if (MMKV.rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV instance = MMKV.checkProcessMode(
                MMKV.getMMKVWithID("71C9061E-362B", MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY_PLACEHOLDER", null),
                "71C9061E-362B", MMKV.SINGLE_PROCESS_MODE);
        // The activities read and write preferences through KVHelper.get(), which uses the store
        // handed over here.
        KVHelper.init(instance);
        LogInitializer.init(this, "Yolo_");
    }
}
