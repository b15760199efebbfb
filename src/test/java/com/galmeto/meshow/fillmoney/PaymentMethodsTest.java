package com.galmeto.meshow.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.fillmoney.MobileCardPayActivity;
import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.fillmoney.PaySuccessActivity;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.ConfigBundle;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.j.Config;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkmorepay.UnicomPayActivity;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Recharge's rules past the order (the job itself, unpaid, is RechargeTest): only the payer stand-in's test hook makes
// it pay, which returns the order id and opens the success page; an order over the limit never reaches the payer. With
// no channel listed, the screen's own buttons offer the phone card, whose order the server stand-in refuses (the app's
// failure), and Unicom pay, whose billing stand-in answers unpaid.
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = KKCommonApplication.class)
public class PaymentMethodsTest {

    private static final String SIGNED = "{\"TagCode\":\"00000000\",\"orderId\":\"A123\",\"signData\":\"out_trade_no=\\\"1234\\\"\"}";
    private HttpServer server;
    private volatile String orderAnswer;
    private final Config alipay = new Config();
    private PaymentMethods screen;
    private boolean serverStarted;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String request = URLDecoder.decode(ex.getRequestURI().getRawQuery().substring("parameter=".length()), "UTF-8");
            boolean order = request.contains("\"FuncTag\":10005062");
            String answer = order ? orderAnswer : "{\"money\":\"9000\"}"; // the balance query after a payment
            byte[] body = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        ServerUrlEnv.setServerAddress("http://127.0.0.1:" + server.getAddress().getPort());
        KKCommonApplication.enabled = false; // as Loading sets it; else a resumed screen goes back to MainActivity
        CommonSettings.init(RuntimeEnvironment.getApplication());
        CommonSettings.getInstance().setToken("token");
        CommonSettings.getInstance().setPayModeRemember(0);
        AppSettings.init(RuntimeEnvironment.getApplication());
        TaskManager.init5();
        ConfigHolder.init(RuntimeEnvironment.getApplication());
        alipay.type = 2; alipay.moneyLimit = 1000; // the server's channel list: Alipay, up to 1000 yuan
        ConfigBundle channels = new ConfigBundle();
        channels.addTickets(new ArrayList<>(Collections.singletonList(alipay)));
        ConfigHolder.getInstance().getConfig().setConfigData(channels);
    }

    @After
    public void stop() {
        PayTask.setPayStatusForTest("4000");
        KKCommonApplication.enabled = true;
        server.stop(0);
        if (serverStarted) {
            UserRun.stopServer();
        }
        ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
    }

    // Taps 50 yuan, Alipay and charge, runs the AlipayActivity the screen starts and hands its result back.
    private AlipayActivity chargeFifty() throws Exception {
        screen = Robolectric.buildActivity(PaymentMethods.class, new Intent().putExtra("PaymentMethods.roomid", 7L)).setup().get();
        UserRun.click(screen.findViewById(R.id.money_50_view));
        UserRun.click(screen.findViewById(R.id.paymethod_1));
        UserRun.click(screen.findViewById(R.id.charge_btn));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AlipayActivity.class.getName(), started.intent.getComponent().getClassName());
        AlipayActivity pay = Robolectric.buildActivity(AlipayActivity.class, started.intent).setup().get();
        for (int i = 0; i < 250 && !pay.isFinishing(); i++, Thread.sleep(20)) ShadowLooper.idleMainLooper();
        shadowOf(screen).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return pay;
    }

    @Test
    public void aPaidOrderReturnsItsIdAndOpensTheSuccessPage() throws Exception {
        PayTask.setPayStatusForTest("9000");
        orderAnswer = SIGNED;
        AlipayActivity pay = chargeFifty();
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("A123", shadowOf(pay).getResultIntent().getStringExtra("order_id"));
        Intent success = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(50, success.getIntExtra("money", 0));
        assertEquals(2, CommonSettings.getInstance().getPayModeRemember());
    }

    @Test
    public void anOrderOverTheLimitNeverReachesThePayer() throws Exception {
        orderAnswer = "{\"TagCode\":\"5040150\",\"maxamount\":30}";
        AlipayActivity pay = chargeFifty();
        assertEquals(pay.getString(R.string.payment_get_order_failed_limit_amount, "30"), ShadowToast.getTextOfLatestToast());
        assertEquals(-100, shadowOf(pay).getResultCode());
        assertEquals(PayFailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // The recharge screen as the server leaves it when it lists no channel: its own buttons, untagged.
    private void noChannelListed() throws Exception {
        UserRun.startServer();
        serverStarted = true;
        ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
        ConfigHolder.getInstance().getConfig().setConfigData(new ConfigBundle()); // the server's channel list: none
        screen = Robolectric.buildActivity(PaymentMethods.class, new Intent().putExtra("PaymentMethods.roomid", 7L)).setup().get();
    }

    private <T extends Activity> T payPage(Class<T> kind, int word) {
        UserRun.click(UserRun.find(screen.getWindow().getDecorView(), screen.getString(word))); // a button no channel took
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(kind.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, started.intent).setup().get();
    }

    private static Object drawn(View view) {
        return view.getBackground() == null ? null : view.getBackground().getCurrent().getConstantState();
    }

    @Test
    public void aPhoneCardOrderEndsUnpaid() throws Exception {
        noChannelListed();
        MobileCardPayActivity card = payPage(MobileCardPayActivity.class, R.string.kk_mobile_card_payment);
        String balance = ((TextView) card.findViewById(R.id.left_money)).getText().toString();
        GridView amounts = card.findViewById(R.id.grid_money_choise);
        UserRun.click(card.findViewById(R.id.kk_telecom));
        UserRun.waitFor(() -> UserRun.find(amounts, "200") != null); // the telecom card's, after 20, 30, 50 and 100
        UserRun.click((View) UserRun.find(amounts, "200").getParent());
        // the chosen tab and amount are drawn otherwise than the others
        assertNotEquals(drawn(card.findViewById(R.id.kk_mobile)), drawn(card.findViewById(R.id.kk_telecom)));
        assertNotEquals(drawn((View) UserRun.find(amounts, "100").getParent()), drawn((View) UserRun.find(amounts, "200").getParent()));
        ((EditText) card.findViewById(R.id.card_account_edit)).setText("13572468");
        ((EditText) card.findViewById(R.id.card_account_pwd)).setText("97531");
        UserRun.click(card.findViewById(R.id.charge_btn));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(com.galmeto.bang1.R.id.positive_button)); // past the card tip
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005017 ")
                && r.contains("\"cardValue\":200") && r.contains("\"cardCode\":\"13572468\"")));
        UserRun.waitFor(() -> UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), card.getString(R.string.kk_pay_failed)) != null);
        assertEquals(PayFailActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertEquals(balance, ((TextView) card.findViewById(R.id.left_money)).getText().toString());
    }

    @Test
    public void aUnicomOrderEndsUnpaid() throws Exception {
        noChannelListed();
        UnicomPayActivity unicom = payPage(UnicomPayActivity.class, R.string.select_payment_unicom);
        String balance = ((TextView) unicom.findViewById(R.id.left_money)).getText().toString();
        UserRun.click((View) UserRun.find(unicom.findViewById(R.id.grid_money_choise), "5").getParent());
        UserRun.click(UserRun.find(unicom.getWindow().getDecorView(), unicom.getString(R.string.kk_recharge)));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005901 ") && r.contains("\"paymentMode\":9")));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()); // the billing's refusal
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(com.galmeto.bang1.R.id.positive_button));
        assertEquals(balance, ((TextView) unicom.findViewById(R.id.left_money)).getText().toString());
        UserRun.click(unicom.findViewById(R.id.left_bt)); // she leaves it unpaid
        assertTrue(unicom.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unicom).getResultCode());
    }
}
