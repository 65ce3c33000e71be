package net.brabevel.oitalk.chat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import android.app.Activity;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A link in a chat message gets its preview in the room, received and sent: the app asks the
 * server's /graph for the link, the server fetches the page (served on this machine) and the room
 * shows the page's title under the message.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPreviewJobTest {
    private static final String CHAT = "net.brabevel.oitalk.chat.ChatActivityV2";
    /** The pages' host name; a message links only a name with a top-level domain, not an IP address. */
    private static final String PAGES = "pages.oitalk.test";
    private ProxySelector previous;

    /** The name leads to the test server on this machine, as a name server would. */
    @Before
    public void phoneAndPages() throws Exception {
        ChatScreens.phone();
        URL stub = new URL(AppHarness.server().url());
        InetSocketAddress local = new InetSocketAddress(stub.getHost(), stub.getPort());
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (PAGES.equals(uri.getHost())) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, local));
                }
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void noPages() {
        ProxySelector.setDefault(previous);
    }

    /** A page with its title and description, served by the test server at http://PAGES/... */
    private static String page(Store.Account owner, String name, String title, String description) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta property=\"og:title\" content=\"" + title + "\">"
                + "<meta property=\"og:description\" content=\"" + description + "\">"
                + "</head><body><p>" + description + "</p></body></html>";
        Store.StoredFile f = AppHarness.server().files.save(name, "text/html; charset=utf-8",
                html.getBytes(StandardCharsets.UTF_8), owner._id);
        return "http://" + PAGES + "/files/" + f._id + "/" + name;
    }

    @Test
    public void linkInAMessageGetsItsPreviewReceivedAndSent() {
        Store.Account me = ChatScreens.signedIn("chat.eun", "010-4520-1000", "김은");
        Store.Account hana = ChatScreens.handler(AccountHandler.class)
                .createAccount("chat.hana@naver.com", "010-4590-2000", "정하나");
        String received = page(hana, "hike.html", "가을 산행 안내", "10월 둘째 주 토요일 북한산");
        String sent = page(me, "menu.html", "점심 메뉴 투표", "이번 주 금요일 점심");
        ChatScreens.roomWith(me, hana, "산행 공지 확인해 주세요 " + received);

        ActivityController<? extends Activity> list = ChatScreens.roomList();
        ChatScreens.waitForText(list.get(), "산행 공지 확인해 주세요 " + received);
        ChatScreens.row(list.get(), "산행 공지 확인해 주세요 " + received).performClick();
        ActivityController<? extends Activity> chat = ChatScreens.next(list, CHAT);
        try {
            ChatScreens.waitForText(chat.get(), "가을 산행 안내");
            ChatScreens.waitForText(chat.get(), "10월 둘째 주 토요일 북한산");

            ChatScreens.type(chat.get(), R.id.et_reply, "투표는 여기서 " + sent);
            AppHarness.idle();
            chat.get().findViewById(R.id.btn_send).performClick();
            ChatScreens.waitForText(chat.get(), "점심 메뉴 투표");
            ChatScreens.waitForText(chat.get(), "이번 주 금요일 점심");
        } finally {
            chat.close();
            list.close();
        }
    }
}
