/*
 * Feeds presence packets to IncomingPacket as UdpListener would. Each is encoded by PacketEncoder,
 * decoded by PacketCodec and given a 127.0.0.x sender. The tests then read the results from the
 * session and group repositories, the open chat header, the vibrator and the media players.
 * receive fills a fixed 15-field layout: type, status, id, status message, name and group at
 * fields 0, 1, 3, 6, 7 and 8, with "*" where a field is empty.
 */
package protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import account.AccountInfo;
import app.compose.ConversationFragment;
import app.chat.store.ChatSession;
import codec.PacketCodec;
import core.AppContainer;
import core.DataIdle;
import res.IdRes;
import res.ResString;

import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.GUI.MainScreen;
import com.norbevo.softroslanmessenger.Network.PacketEncoder;
import com.norbevo.softroslanmessenger.service.NotificationHelper;
import com.norbevo.softroslanmessenger.service.SLMService;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Presence packets as UdpListener hands them over: decoded from the wire and given to
 * IncomingPacket with a 127.0.0.x sender. Answers (AL) go to 127.0.0.x, so run inside `unshare -n`.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingPacketTest {
    static final String ME = "V000000001";
    static final String ANN = "V000000002";
    static final String BOB = "V000000003";

    @Before
    public void setUp() {
        // Our own id is set so that packets from ANN and BOB are handled as other users.
        AccountInfo.getInstance().setUserId(ME);
    }

    /** A presence packet as BroadcastSender lays it out, through the codec. */
    public static void receive(String from, String type, String status, String id, String statusMessage,
                        String name, String group) throws Exception {
        // The last six fields are fixed values the same for every packet, so the tests vary only
        // type, status, id, message, name and group.
        byte[] wire = PacketEncoder.encodePacket(Arrays.asList(type, status, "login", id, "*", "*",
                statusMessage, name, group, "0", "0", "0", "1", "*", "4"), true);
        // All handling happens in the constructor; the object itself is not kept.
        new IncomingPacket(PacketCodec.decode(wire), InetAddress.getByName(from));
    }

    static ChatSession find(String id) {
        return AppContainer.getInstance().sessionRepository.findSession(id);
    }

    @Test
    public void startingPeerAppearsWithNameGroupAndStatusThenChangesAndLeaves() throws Exception {
        receive("127.0.0.2", "UI", "2", ANN, "at lunch", "Ann", "Sales");
        ChatSession ann = find(ANN);
        assertEquals("Ann", ann.name);
        assertEquals("Sales", ann.groupName);
        assertNotNull(AppContainer.getInstance().groupRepository.findByName("Sales"));
        assertEquals(2, ann.status);
        assertEquals("at lunch", ann.statusMessage);
        assertEquals("127.0.0.2", ann.ipAddress);
        assertTrue(ann.isModernClient());

        // A "*" status message leaves the stored "at lunch" in place, while status changes from 2
        // to 1.
        receive("127.0.0.2", "SS", "1", ANN, "*", "Ann", "*");
        assertEquals(1, find(ANN).status);
        assertEquals("at lunch", find(ANN).statusMessage);
        // On UC the name field renames the session from Ann to Annie.
        receive("127.0.0.2", "UC", "1", ANN, "Ann", "Annie", "Sales");
        assertEquals("Annie", find(ANN).name);
        receive("127.0.0.2", "UO", "1", ANN, "*", "Annie", "Sales");
        // A logout sets status 10, the same value the heartbeat gives a peer that missed the poll.
        assertEquals(10, find(ANN).status);
    }

    @Test
    public void peerThatDoesNotAnswerTheRefreshShowsOffline() throws Exception {
        // Two peers become known from RL packets before the poll runs.
        receive("127.0.0.2", "RL", "0", ANN, "*", "Ann", "Sales");
        receive("127.0.0.3", "RL", "0", BOB, "*", "Bob", "Sales");
        // The poll clears every answered flag and broadcasts RL; only Ann answers (AL).
        SLMService.runTask(null);
        // Repository writes run on the database executor, so they are drained before Ann's answer
        // arrives.
        DataIdle.settle();
        receive("127.0.0.2", "AL", "0", ANN, "*", "Ann", "Sales");
        // The heartbeat, 7 s after the poll, marks the peers that did not answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Ann's AL carried status 0, and Bob never answered, so after the heartbeat he is at 10.
        DataIdle.settle();
        assertEquals(0, find(ANN).status);
        assertEquals(10, find(BOB).status);
    }

    @Test
    public void peerTypingShowsInTheOpenChatHeaderWhileItLasts() throws Exception {
        MainScreen.account("Me", 0);
        MainScreen.store(MainScreen.contact(ANN, "Ann", "General", 0));
        // A stored contact in group General, so selectUser can open Ann's chat.
        MainActivity activity = MainScreen.start();
        activity.selectUser(ANN);
        // The header fills in after the fragment is created and its data loads, so the test waits
        // for it.
        MainScreen.settle(() -> "Ann".equals(header(activity, IdRes.headerName)));
        String online = activity.getString(ResString.labelStatusDefault);
        assertEquals(online, header(activity, IdRes.headerStatus));

        receive("127.0.0.2", "TP", "*", ANN, "*", "Ann", "*");
        String typing = activity.getString(ResString.statusWaiting);
        MainScreen.settle(() -> typing.equals(header(activity, IdRes.headerStatus)));
        // After 2.1 s of simulated time the typing state has ended and the header shows the
        // default status label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(online, header(activity, IdRes.headerStatus));
    }

    @Test
    public void peerComingOnlinePlaysTheUserInAlertOnlyWhenItsSettingIsOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Already allowed, so the channels are made at once.
        NotificationHelper.requestNotificationPermission(null, () -> { });
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the app creates, so the alert's player can be
        // counted and checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The player of this host plays the channel's sound as a half-second clip.
        Uri sound = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel("norbevo userin").getSound();
        // A 500 ms clip with no preparation delay; without media info for this source,
        // Robolectric's player fails in setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(500, 0));

        // With the user-in setting off, a peer coming online neither vibrates nor creates a
        // player.
        receive("127.0.0.2", "UI", "0", ANN, "*", "Ann", "Sales");
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(players.isEmpty());

        // Only after this setting is on does a new peer trigger the alert, as the next packet from
        // Bob shows.
        AccountInfo.getInstance().putBoolean("is_default_ringtone_for_user_in", true);
        receive("127.0.0.3", "UI", "0", BOB, "*", "Bob", "Sales");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1, players.size());
        // Preparing and starting are posted on the main looper, so the player reaches STARTED only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    /**
     * Finds the chat fragment by the tag ConversationFragment.currentUid and gives null until it
     * and its view exist, so settle can poll it.
     */
    static String header(MainActivity activity, int id) {
        Fragment chat = activity.getSupportFragmentManager().findFragmentByTag(ConversationFragment.currentUid);
        if (chat == null || chat.getView() == null)
            return null;
        return ((TextView) chat.getView().findViewById(id)).getText().toString();
    }
}
