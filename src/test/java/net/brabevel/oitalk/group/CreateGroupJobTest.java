/*
 * Calls the app's API client directly to create a group on the stub server, then checks the reply
 * and the server's store. The callback runs off the test thread, so its code and data go into
 * atomic holders, and AppHarness.until polls until the code leaves its sentinel. The store's group
 * map is then scanned by name to confirm the description and that my membership is admin.
 */
package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 48 (no screen in the app): the app's create-group call makes the group, with me as its admin. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void createGroupCallMakesMeItsAdmin() {
        Store.Account me = GroupScreens.account("groups.maker", "010-4748-0001", "개설자");
        GroupScreens.logIn(me);

        // Integer.MIN_VALUE means no reply yet. It must differ from 0, the success code asserted
        // below.
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        AtomicReference<Object> answer = new AtomicReference<>();
        // Data is set before code, so once polling sees the code, the matching data is already
        // visible through the atomic writes.
        ApiClient.getInstance().createGroup("새 동아리", "함께 배우는 모임", "", null, null, null,
                (code, data, extra) -> { answer.set(data); result.set(code); });
        AppHarness.until(() -> result.get() != Integer.MIN_VALUE);
        assertEquals(0, result.get());
        assertEquals("새 동아리", ((Group) answer.get()).name);

        Store.Group made = null;
        // The scan holds the store's own lock, so it does not iterate the map while another holder
        // of that lock changes it.
        synchronized (AppHarness.server().store) {
            for (Store.Group g : AppHarness.server().store.groups.values())
                if ("새 동아리".equals(g.name))
                    made = g;
        }
        assertNotNull(made);
        assertEquals("함께 배우는 모임", made.desc);
        assertEquals(true, AppHarness.server().store.groupUser(made._id, me._id).admin);
    }
}
