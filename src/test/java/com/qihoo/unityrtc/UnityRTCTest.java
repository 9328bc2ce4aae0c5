/*
 * Robolectric tests of UnityRTCInterface running on the stub live-video engine. Results reach
 * Unity as UnityPlayer messages of (object, method, argument), which awaitMessage polls for while
 * draining the main looper, where the stub scheduler posts its answers. Remote frames are injected
 * with QHLiveCloudHostInEngine.deliverRemoteFrame and read back through hasAvailableFrame,
 * getTextureData and recycleTextureData. controller() reaches the IUserEnter behind the interface
 * by reflection to drive user switching. Each test starts from initSDK with the messages cleared
 * and ends with leaveRoom.
 */
package com.qihoo.unityrtc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.unityrtc.controller.HostInController;
import com.qihoo.unityrtc.controller.UnityLocalDataCallback;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnityRTCTest {

    /**
     * One shared instance from getInstance, so leave() must end any room a test joined.
     */
    private UnityRTCInterface rtc;

    @Before
    public void initSdk() {
        UnityRTCInterface.initSDK(RuntimeEnvironment.getApplication());
        rtc = UnityRTCInterface.getInstance();
        synchronized (UnityPlayer.class) {
            // Cleared under the same lock awaitMessage holds while reading, so no test matches a
            // message left by an earlier one.
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void leave() {
        rtc.leaveRoom();
        // Advances the looper clock two seconds and runs what leaving posted, so those callbacks
        // land before the next test.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Runs the main looper until GameMain has received method (the engine answers on its own thread). */
    private String awaitMessage(String method) throws InterruptedException {
        // 500 rounds of 10 ms give about 5 s before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            synchronized (UnityPlayer.class) {
                for (String[] message : UnityPlayer.messages) {
                    if (message[0].equals("GameMain") && message[1].equals(method)) {
                        // The first match wins, so any older message with the same method must be
                        // cleared beforehand (see 314).
                        return message[2];
                    }
                }
            }
            Thread.sleep(10);
        }
        fail(method + " never reached GameMain");
        return null;
    }

    /** Creates and joins a room as "host"; returns the room. */
    private String hostJoined() throws InterruptedException {
        assertEquals(0, rtc.createRoom("host", "sign"));
        String room = awaitMessage("onCreateSuccess");
        assertEquals(0, rtc.joinRoom(room, "host", "sign"));
        awaitMessage("onJoinSuccess");
        return room;
    }

    /** The controller behind rtc, for the convert calls Unity has no entry for. */
    private IUserEnter controller() throws Exception {
        // Reads the private fields uRtc and then userController; renaming either field breaks this
        // helper.
        Field imp = UnityRTCInterface.class.getDeclaredField("uRtc");
        imp.setAccessible(true);
        Field user = UnityRTCImp.class.getDeclaredField("userController");
        user.setAccessible(true);
        return (IUserEnter) user.get(imp.get(rtc));
    }

    /** Whether a frame of uid's stream reaches Unity; the frame is taken and recycled. */
    private boolean frameArrives(String room, String uid) {
        // Runs pending conversions posted to the main looper so the render callback for uid is set
        // before the frame is sent.
        shadowOf(getMainLooper()).idle();
        // One pixel of 4 RGBA bytes; it is only stored if uid has a render callback and a buffer
        // is free.
        QHLiveCloudHostInEngine.deliverRemoteFrame(room, uid, new byte[4], 1, 1);
        boolean arrived = rtc.hasAvailableFrame();
        rtc.getTextureData();
        rtc.recycleTextureData();
        return arrived;
    }

    @Test
    public void hostCreatesAndJoinsRoomThenShowsARemoteUsersFrame() throws Exception {
        assertEquals(0, rtc.createRoom("host", "sign"));
        String room = awaitMessage("onCreateSuccess");
        // A host gets a new room named by its session id in the stub scheduler; this asserts that
        // name is 32 characters.
        assertEquals(32, room.length());

        // The host lands in its created room whatever id is passed, since onJoinSuccess reports
        // that room.
        assertEquals(0, rtc.joinRoom("any", "host", "sign"));
        assertEquals(room, awaitMessage("onJoinSuccess"));

        assertEquals(0, rtc.convertUser("guest", "guest-stream"));
        shadowOf(getMainLooper()).idle();
        assertFalse(rtc.hasAvailableFrame());
        // 4 × 2 pixels × 4 RGBA bytes = 32 bytes, numbered 0..31 so a shifted or reordered copy
        // fails the array check.
        byte[] frame = new byte[4 * 2 * 4];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        QHLiveCloudHostInEngine.deliverRemoteFrame(room, "guest", frame, 4, 2);
        assertTrue(rtc.hasAvailableFrame());
        assertArrayEquals(frame, rtc.getTextureData());
        assertEquals(4, rtc.getRemoteWidth());
        assertEquals(2, rtc.getRemoteHeight());
        rtc.recycleTextureData();
        assertFalse(rtc.hasAvailableFrame());
        // With no frame waiting the result is an empty array; null comes only without a room (see
        // 332).
        assertArrayEquals(new byte[0], rtc.getTextureData());

        assertEquals(0, rtc.leaveRoom());
        // After the first leave there is no room, so the second returns -1.
        assertEquals(-1, rtc.leaveRoom());
    }

    @Test
    public void framesUnityHasNotReadAreNotOverwritten() throws Exception {
        String room = hostJoined();
        assertEquals(0, rtc.convertUser("guest", "guest-stream"));
        shadowOf(getMainLooper()).idle();
        // five frames before Unity reads one: the fifth finds no free buffer
        for (int i = 1; i <= 5; i++) {
            // Five frames arrive before any is read: four buffers take frames 1 to 4 and the fifth
            // finds none and is dropped.
            QHLiveCloudHostInEngine.deliverRemoteFrame(room, "guest", new byte[] {(byte) i, 0, 0, 0}, 1, 1);
        }
        for (int i = 1; i <= 4; i++) {
            // Frames come back in arrival order, 1 to 4.
            assertEquals(i, rtc.getTextureData()[0]);
            rtc.recycleTextureData();
        }
        assertFalse(rtc.hasAvailableFrame());
        // recycled buffers take frames again
        QHLiveCloudHostInEngine.deliverRemoteFrame(room, "guest", new byte[] {6, 0, 0, 0}, 1, 1);
        assertEquals(6, rtc.getTextureData()[0]);
    }

    @Test
    public void hostSwitchesFromAPreloadToOtherUsersAndBack() throws Exception {
        // before scheduling has made an engine nothing is pulled, so there is nothing to remove
        IUserEnter early = new HostInController();
        // No engine exists yet, so switching users here must succeed with nothing to remove.
        early.convertUser2("a", "a-stream");
        early.convertUser2("b", "b-stream");
        shadowOf(getMainLooper()).idle();

        String room = hostJoined();
        IUserEnter host = controller();
        // Preloading p does not show it; switching from a to b leaves only b showing; switching to
        // p shows the preload; closeSay stops it.
        host.preConvertUser("p", "p-stream");
        host.convertUser2("a", "a-stream");
        host.convertUser2("b", "b-stream");
        assertFalse(frameArrives(room, "p"));
        assertFalse(frameArrives(room, "a"));
        assertTrue(frameArrives(room, "b"));
        host.convertUser2("p", "p-stream");
        assertTrue(frameArrives(room, "p"));
        host.closeSay();
        assertFalse(frameArrives(room, "p"));
    }

    @Test
    public void guestSwitchesBetweenRemoteUsersThenClosesSay() throws Exception {
        // A guest joins an existing room by id without creating one.
        assertEquals(0, rtc.joinRoom("room7", "me", "sign"));
        awaitMessage("onJoinSuccess");
        IUserEnter guest = controller();
        guest.convertUser2("a", "a-stream");
        guest.convertUser2("b", "b-stream");
        assertFalse(frameArrives("room7", "a"));
        assertTrue(frameArrives("room7", "b"));
        guest.closeSay();
        assertFalse(frameArrives("room7", "b"));
    }

    @Test
    public void guestJoinsRoomById() throws Exception {
        assertEquals(0, rtc.joinRoom("room42", "guest", "sign"));
        assertEquals("room42", awaitMessage("onJoinSuccess"));

        // The stub engine has no camera or audio route, so these calls are checked only by their
        // return codes.
        rtc.startPreview();
        assertEquals(0, rtc.muteLocalAudioStream(true));
        assertEquals(0, rtc.startPullAudioStream("host", "host-stream"));
        assertEquals(0, rtc.stopPullAudioStream("host", "host-stream"));
        rtc.closeMic();
        assertEquals(0, rtc.leaveRoom());
    }

    @Test
    public void guestLeavingReachesTheHostAsUserOffline() throws Exception {
        String room = hostJoined();

        // The guest's device has its own UnityRTCInterface.
        Constructor<UnityRTCInterface> device = UnityRTCInterface.class.getDeclaredConstructor();
        device.setAccessible(true);
        UnityRTCInterface guest = device.newInstance();
        // Removes the host's onJoinSuccess so the wait below matches the guest's.
        synchronized (UnityPlayer.class) {
            UnityPlayer.messages.clear();
        }
        assertEquals(0, guest.joinRoom(room, "guest", "sign"));
        assertEquals(room, awaitMessage("onJoinSuccess"));
        assertEquals(0, guest.leaveRoom());
        // The stub engine tells others in the channel onUserOffline with reason 0, which reaches
        // Unity as this onErrorInfo text.
        assertEquals("userOffline uid:guest reason:0", awaitMessage("onErrorInfo"));
    }

    @Test
    public void emptyArgumentsAndMissingRoomAreRefused() {
        // An empty uid, and below an empty sign, are refused with -1.
        assertEquals(-1, rtc.createRoom("", "sign"));
        assertEquals(-1, rtc.joinRoom("room42", "guest", ""));

        // With no room joined, each call returns -1 and getTextureData returns null.
        assertEquals(-1, rtc.leaveRoom());
        assertEquals(-1, rtc.convertUser("guest", "guest-stream"));
        assertEquals(-1, rtc.muteLocalAudioStream(true));
        assertEquals(-1, rtc.startPullAudioStream("guest", "guest-stream"));
        assertNull(rtc.getTextureData());
        shadowOf(getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void localFramesAreConvertedOnlyWhilePreviewing() {
        UnityLocalDataCallback local = new UnityLocalDataCallback();
        // NV12 for 4 × 2 pixels: 8 luma bytes plus 4 chroma bytes, 12 in all.
        byte[] nv12 = new byte[4 * 2 * 3 / 2];
        // Preview is off, so the frame is ignored and the width stays 0.
        local.onFrameAvailable(nv12, 4, 2);
        assertEquals(0, local.getWidth());
        local.setPreview(true);
        local.onFrameAvailable(nv12, 4, 2);
        assertEquals(4, local.getWidth());
        assertEquals(2, local.getHeight());
    }
}
