/*
 * Robolectric tests that drive the SDK's login screens and account store against the stub server,
 * using LoginFlowTest's start-up and screen helpers. Each test first resets Host and the recorded
 * game results. The tests then check three things: the toast a failed request raises, the order of
 * stored accounts, and the rows kept after a first-version database is opened.
 */
package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvanix.example.Host;
import com.obvanix.example.ShadowDataDirDatabase;
import com.obvanix.pd.DB.PDDBHelper;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.sdk.platform.content.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/**
 * The rules the login jobs rest on: server failures shown to the player, which stored account is
 * offered, and the account store's upgrade from its first version.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The server is started once for the whole class, not before each test.
     */
    @BeforeClass
    public static void startServer() {
        LoginFlowTest.startServer();
    }

    /**
     * Host and MainActivity.RESULTS are static and outlive a test, so both are cleared before each
     * one.
     */
    @Before
    public void fresh() {
        Host.reset();
        MainActivity.RESULTS.clear();
    }

    @Test
    public void serverFailuresAreShownWithTheirCodeAndStoreNothing() throws Exception {
        LoginFlowTest.startGame(true);
        String email = LoginFlowTest.newEmailAccount("secret1");
        LoginFlowTest.openLogin();
        Host.click("pd_login_phone_button");
        LoginFlowTest.shows("pd_sdk_username");
        // Called before typing, so toasts from start-up are not taken for the login's reply.
        Host.newToasts();
        Host.type("pd_sdk_username", email);
        Host.type("pd_sdk_user_password", "wrong12");
        Host.click("pd_sdk_user_login");
        // A wrong password gives the generic message with the server's code in parentheses.
        assertEquals("[Something went wrong.(10112102)]", LoginFlowTest.nextToast());
        Host.find("pd_sdk_user_login");     // the player stays on the login screen
        // an unknown account on the forgotten-password screen
        Host.click("pd_sdk_user_forget_pwd");
        LoginFlowTest.shows("pd_sdk_user_retrieve_account");
        Host.type("pd_sdk_user_retrieve_account", "nobody" + System.nanoTime() + "@mail.test");
        Host.click("pd_sdk_user_retrieve_getcode");
        assertEquals("[Something went wrong.(10112101)]", LoginFlowTest.nextToast());
        // Neither failure reached the game as a login, and no account row was stored.
        assertEquals(null, LoginFlowTest.seen(LoginFlowTest.LOGIN_OK));
        assertTrue(PDDBManager.getInstance().getmPddbMaster().getAccList(5).isEmpty());
    }

    @Test
    public void theNewestLoginIsOfferedAndAReloginMovesItFirst() throws Exception {
        LoginFlowTest.startGame(true);
        PDDBManager db = PDDBManager.getInstance();
        db.login("Guest_1", "t1", "1", "ACCOUNT", "guest_acc_type");
        // Keeps the logins apart in time, so the newest-first order does not rest on equal
        // timestamps.
        Thread.sleep(5);
        db.login("b@mail.test", "t2", "2", "ACCOUNT", "em_acc_type");
        Thread.sleep(5);
        // Logging Guest_1 in again updates its single row with token t3 and moves it to the front,
        // so the list holds two rows, not three.
        db.login("Guest_1", "t3", "1", "ACCOUNT", "guest_acc_type");
        List<PdAccBean> list = db.getAcclist(5);
        assertEquals(2, list.size());
        assertEquals("Guest_1|t3", list.get(0).getmAcc() + "|" + list.get(0).getmToken());
        assertEquals("b@mail.test", list.get(1).getmAcc());
        // getLoginAcc follows the last login, user ID "1", not the e-mail account stored in
        // between.
        assertEquals("1", db.getLoginAcc().getmUserID());
        // the countdown screen offers the newest account
        LoginFlowTest.openLogin();
        LoginFlowTest.shows("pd_sdk_dialog_auto_login_acc_TextView");
        assertTrue(Host.texts().toString(), Host.texts().toString().contains("Guest_1"));
    }

    @Test
    public void firstVersionStoreKeepsItsFiveNewestAccounts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String path = ShadowDataDirDatabase.onHost("/data/data/" + app.getPackageName() + "/pdtestappkey");
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Builds the first-version pd_acc table by hand: seven rows with time stamps 1000 to 7000,
        // and only acc7 in state 1.
        v1.execSQL("CREATE TABLE pd_acc(_id INTEGER PRIMARY KEY AUTOINCREMENT,acc TEXT,token TEXT,userid TEXT,"
                + "state INTEGER,time_stamp LONG,type TEXT)");
        for (int i = 1; i <= 7; i++) {
            v1.execSQL("INSERT INTO pd_acc(acc,token,userid,state,time_stamp,type) VALUES (?,?,?,?,?,?)",
                    new Object[]{"acc" + i, "tok" + i, "" + i, i == 7 ? 1 : 0, 1000L * i, "ACCOUNT"});
        }
        v1.close();
        LoginFlowTest.startGame(true);     // the SDK's init opens the store
        // Although -1 is passed, five rows are expected. So after the upgrade the two oldest, acc1
        // and acc2, are gone, and every kept row reads state 1.
        List<PdAccBean> list = PDDBManager.getInstance().getmPddbMaster().getAccList(-1);
        StringBuilder rows = new StringBuilder();
        for (PdAccBean b : list) {
            rows.append(b.getmAcc()).append(':').append(b.getmState()).append(' ');
        }
        assertEquals("acc7:1 acc6:1 acc5:1 acc4:1 acc3:1 ", rows.toString());
        // The upgrade records the current schema version under "version" in the "pd_db"
        // preferences.
        assertEquals(PDDBHelper.DB_VERSION, app.getSharedPreferences("pd_db", Context.MODE_PRIVATE).getInt("version", 0));
        // the upgraded store still logs in its last account
        PDDBManager.getInstance().login("acc8", "tok8", "8", "ACCOUNT", "em_acc_type");
        assertEquals("acc8", PDDBManager.getInstance().getAcclist(5).get(0).getmAcc());
    }
}
