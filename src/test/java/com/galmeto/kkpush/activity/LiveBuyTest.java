package com.galmeto.kkpush.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkpush.room.RoomManager;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.im.PrivateChatTest;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.push.fragment.BuyVertPushFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// An actor whose live-buy flag the server answers on (50001019: Dan) gets his push room in live-buy mode: start live shows
// the live-buy page, with his room's sales record (what its sales sold for), whose chat input puts a line on the room socket and shows its echo,
// whose private chat says he has none yet; Bob, in the room over his own socket, sends him a Rose, which the page's gift
// banner shows with Bob's name; his auction setting puts a product up for sale, on which Bob bids; Dan drops the hammer, and when the countdown
// is over the sale's result shows with Bob and his price, and its line in the chat, tapped, leaves the input row for a
// second line; his build order's popup shows the picture of his push, and its order uploads it and sends the sale's order
// (51060502), whose bill shows in his chat with Bob; its more menu's share opens the share popup; its exit leaves the room;
// Bob, signed in after him, finds the bill in his chat with Dan.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoLiveTest.DeviceAudio.class, GoLiveTest.DeviceMicrophone.class})
public class LiveBuyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    /** A tap on a field and a text typed in it. */
    private static void type(View field, String text) {
        UserRun.click(field);
        ((EditText) field).setText(text);
    }

    /** A viewer in a room over a room socket of his own, as on his phone: what the room sends him, and what he sends. */
    public static class Viewer extends WebSocketClient {
        final List<String> got = new CopyOnWriteArrayList<>();

        Viewer(URI address) {
            super(address);
        }

        /** The user enters the room at the socket the room server names for it. */
        public static Viewer enter(long roomId, long userId) throws Exception {
            URL ask = new URL(System.getProperty("server.address") + "/?roomId=" + roomId);
            try (InputStream in = ask.openStream()) {
                String ws = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("ws").getAsString();
                Viewer viewer = new Viewer(URI.create(ws));
                viewer.connectBlocking();
                viewer.send("{\"MsgTag\":10010201,\"roomId\":" + roomId + ",\"userId\":" + userId + "}");
                return viewer;
            }
        }

        /** The last message of that MsgTag the room sent him, or null. */
        public JsonObject last(String tag) {
            JsonObject found = null;
            for (String m : got) {
                JsonObject msg = JsonParser.parseString(m).getAsJsonObject();
                if (msg.has("MsgTag") && msg.get("MsgTag").getAsString().equals(tag)) {
                    found = msg;
                }
            }
            return found;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            got.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    @Test
    public void aLiveBuyActorGoesLiveChatsSellsAndLeaves() throws Exception {
        GoLiveTest.device();
        MainActivity main = UserRun.signIn("dan", "dan-pass");
        UserRun.click(main.findViewById(R.id.actor_start));
        KKPushRoomActivity room = UserRun.next(KKPushRoomActivity.class);
        UserRun.click(room.findViewById(R.id.meshow_preview_start_live_btn));
        UserRun.waitFor(() -> RoomManager.getInstance().getCurrentFragment() instanceof BuyVertPushFragment);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010210"))); // on the room socket
        View page = RoomManager.getInstance().getCurrentFragment().getView();
        TextView record = (TextView) page.findViewById(R.id.kk_meshow_live_buy_sell_record); // his room's sales record: 30 days, the sold
        UserRun.waitFor(record::isShown);
        assertEquals(page.getContext().getString(R.string.kk_meshow_live_buy_sell_record, 30, "3000"), record.getText().toString());
        GoLiveTest.chatLineComesBack(page, "Dan");
        UserRun.click(page.findViewById(R.id.btn_private_chat)); // his private chats: none yet, which the panel says
        String none = page.getContext().getString(R.string.kk_news_nonews);
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), none) != null);
        View chats = UserRun.popup(); // the back key closes it
        UserRun.backKey(chats);
        UserRun.waitFor(() -> !chats.isShown());

        Viewer bob = Viewer.enter(10004, 10002);
        bob.send("{\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":10004,\"artistId\":0,\"moneyType\":0,\"giftCount\":1,\"platform\":2}");
        UserRun.waitFor(() -> UserRun.find(page, "Rose") != null); // Bob's Rose: the gift banner shows it, with his name
        assertEquals("Bob", ((TextView) ((View) UserRun.find(page, "Rose").getParent()).findViewById(R.id.name)).getText().toString());
        UserRun.click(page.findViewById(R.id.auction_layout)); // the auction setting: a product, its prices, start
        View setting = UserRun.popup();
        type(setting.findViewById(R.id.et_product_name), "Tea set");
        type(setting.findViewById(R.id.met_start_price).findViewById(R.id.et_money), "10");
        type(setting.findViewById(R.id.met_price_markup).findViewById(R.id.et_money), "2");
        type(setting.findViewById(R.id.met_postage).findViewById(R.id.et_money), "0");
        UserRun.click(setting.findViewById(R.id.btn_start_auction));
        UserRun.waitFor(() -> bob.last("10010444") != null && page.findViewById(R.id.auction_action_btn).isShown());
        JsonObject sale = bob.last("10010444");
        bob.send("{\"MsgTag\":10010449,\"saleId\":" + sale.get("saleId") + ",\"nowPrice\":1000,\"markUp\":200}");
        UserRun.waitFor(() -> bob.last("10010449") != null);
        UserRun.click(page.findViewById(R.id.auction_action_btn)); // the hammer: the countdown, then the sale's end
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010448")));
        UserRun.waitFor(() -> page.findViewById(R.id.auction_result_root).isShown());
        assertEquals(page.getContext().getString(R.string.kk_meshow_live_buy_auction_success_result, "Bob", "12.00"),
                ((TextView) page.findViewById(R.id.result_label)).getText().toString());
        ListView chat = (ListView) page.findViewById(R.id.chat_list);
        UserRun.waitFor(() -> UserRun.find(chat, "Bob") != null);
        UserRun.click(UserRun.find(chat, "Bob")); // the sale's line
        UserRun.click(page.findViewById(R.id.chat_edit));
        UserRun.keyboardUp();
        GoLiveTest.chatLineComesBack(page, "Dan", "sold to Bob");
        UserRun.keyboardDown();
        UserRun.click(page.findViewById(R.id.build_order_btn)); // the build order: its popup shows the picture of his push
        View order = UserRun.popup();
        UserRun.waitFor(() -> ((ImageView) order.findViewById(R.id.build_order_campture)).getDrawable() != null);
        View picture = order.findViewById(R.id.build_order_campture); // the picture stands wider than a thumbnail
        assertTrue(picture.getWidth() + "x" + picture.getHeight(), picture.getWidth() >= order.getWidth() / 2);
        UserRun.click(order.findViewById(R.id.build_order_btn)); // its order: the picture uploaded, the sale's order goes out
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.startsWith("51060502 ")
                && m.contains("\"userId\":" + sale.get("saleId"))), () -> UserRun.click(order.findViewById(R.id.build_order_btn)));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Tea set") != null); // its bill in his chat with Bob
        UserRun.click(UserRun.popup().findViewById(R.id.back_btn)); // his back button leaves the chat, his back key his chats
        UserRun.backKey(UserRun.popup());
        UserRun.waitFor(() -> page.findViewById(R.id.btn_more).isShown());
        bob.close();

        UserRun.click(page.findViewById(R.id.btn_more));
        GoLiveTest.share(UserRun.popup());
        GoLiveTest.leave(room);
        UserRun.waitFor(room::isFinishing);

        UserRun.closed(room); // Bob, signed in on the phone after him, has the bill in his chat with Dan, which the IM brought
        UserRun.fromMeTab(main, R.id.me_set_panel);
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_news)));
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        UserRun.waitFor(() -> rows.getAdapter().getCount() > 0);
        rows.setSelection(rows.getAdapter().getCount() - 1); // he scrolls down to his chats
        UserRun.waitFor(() -> PrivateChatTest.conversation(rows, "Dan") != null);
        UserRun.click(PrivateChatTest.conversation(rows, "Dan"));
        UserRun.waitForText(UserRun.next(MeshowIMDetailActivity.class), "Tea set");
    }
}
