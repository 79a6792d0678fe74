/*
 * Two tests. The first logs in, starts the teacher's server service and connects a client service
 * in the same process by swapping the shared account. It checks a question going out and its
 * answer coming back, that a restarted interaction does not resend an old question, and that a
 * rejoining student gets the open question once. The second feeds a TcpReceiver a frame split
 * inside its length prefix. Both set DataDictionary.singleton's account before each role acts.
 */
package ckxt.tomorrow.publiclibrary.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Parcel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionAnsMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.Packet;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.TcpReceiver;
import ckxt.tomorrow.publiclibrary.webInterface.AccountInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.teacherapp.AppHost;

/**
 * The classroom's TCP wire path: a student's client service joins the teacher's server service over
 * loopback, a question goes out, and the student's answer comes back to that question.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomWireTest {
	AppHost host = new AppHost();

	@Test
	public void questionOutAnswerBack() throws Exception {
		AppHost.startPlatform();
		AccountInterface.login("13800000001", "123456", null);
		// Login finishes asynchronously; the wait ends once the account appears in the dictionary.
		host.waitFor(() -> DataDictionary.singleton.getAccount() != null, 5000);
		InteractionServerService server = Robolectric.setupService(InteractionServerService.class);
		AtomicBoolean started = new AtomicBoolean();
		// The wait below ends only once onSuccess sets the flag.
		server.startInteraction("1", new InteractionService.OnResultListener() {
			public void onSuccess() { started.set(true); }
			public void onFailed(String erroInfo) { }
		});
		host.waitFor(started::get, 5000);
		assertTrue(server.isInteracting());

		// Kept so the server can be restarted under the teacher's account later.
		AccountEntity teacher = DataDictionary.singleton.getAccount();
		// From here on this process plays the tablet of student 1001.
		AccountEntity student = new AccountEntity();
		student.userid = "1001";
		DataDictionary.singleton.setAccount(student);
		InteractionClientService client = Robolectric.setupService(InteractionClientService.class);
		// Joins the server over loopback as student 1001, with no result listener.
		client.joinInteraction("127.0.0.1", null);
		host.waitFor(() -> server.getOnlineMemberTotal() == 1, 5000);
		assertEquals(1, server.getOnlineMemberTotal());

		QuestionMsg question = new QuestionMsg(null, QuestionMsg.QuestionType.choice, "1+1=?", 4);
		server.sendPackage(question, null);
		// The question counts as delivered once the client's receive history holds an entry with
		// its id.
		host.waitFor(() -> client.findHistoryById(InteractionService.HistoryType.receive, question.mId) != null, 5000);
		client.sendPackage(new QuestionAnsMsg(null, question.mId, "B"), null);
		// The answer lands in the mAnswers queue of the very question object the server sent.
		host.waitFor(() -> !question.mAnswers.isEmpty(), 5000);
		assertEquals("B", question.mAnswers.peek().mAnswer);
		// The sender id is the student account set before the client joined.
		assertEquals("1001", question.mAnswers.peek().mSenderId);

		// The next class starts clean: a student who joins it gets nothing of the last one.
		client.leaveInteraction();
		host.waitFor(() -> server.getOnlineMemberTotal() == 0, 5000);
		// The server restarts under the teacher's account; the account then switches back to the
		// student for the client.
		server.endInteraction();
		DataDictionary.singleton.setAccount(teacher);
		started.set(false);
		server.startInteraction("1", new InteractionService.OnResultListener() {
			public void onSuccess() { started.set(true); }
			public void onFailed(String erroInfo) { }
		});
		host.waitFor(started::get, 5000);
		DataDictionary.singleton.setAccount(student);
		// An empty receive history means any entry found later came from a new delivery.
		client.clearHistory(InteractionService.HistoryType.receive);
		client.joinInteraction("127.0.0.1", null);
		host.waitFor(() -> server.getOnlineMemberTotal() == 1, 5000);
		QuestionMsg next = new QuestionMsg(null, QuestionMsg.QuestionType.choice, "2+2=?", 4);
		server.sendPackage(next, null);
		host.waitFor(() -> client.findHistoryById(InteractionService.HistoryType.receive, next.mId) != null, 5000);
		// The first question must not reach a student joining the new interaction.
		assertEquals(null, client.findHistoryById(InteractionService.HistoryType.receive, question.mId));

		// A student who joins late gets the open question once more, and answers it once.
		client.leaveInteraction();
		host.waitFor(() -> server.getOnlineMemberTotal() == 0, 5000);
		// Cleared again, so finding the second question afterwards proves it was sent once more on
		// rejoin.
		client.clearHistory(InteractionService.HistoryType.receive);
		client.joinInteraction("127.0.0.1", null);
		host.waitFor(() -> client.findHistoryById(InteractionService.HistoryType.receive, next.mId) != null, 5000);
		client.sendPackage(new QuestionAnsMsg(null, next.mId, "C"), null);
		host.waitFor(() -> !next.mAnswers.isEmpty(), 5000);
		// Only the second question is in the send history, so resending it on rejoin added no
		// entry.
		assertEquals(1, server.getHistory(InteractionService.HistoryType.send).size());
		// One answer, not two: the resent question was answered once.
		assertEquals(1, next.mAnswers.size());

		client.leaveInteraction();
		server.endInteraction();
	}

	@Test
	public void aFrameSplitInsideItsLengthArrivesWhole() throws Exception {
		// The question is built under account 1; the finally block clears the account so later
		// tests start without one.
		AccountEntity teacher = new AccountEntity();
		teacher.userid = "1";
		DataDictionary.singleton.setAccount(teacher);
		QuestionMsg question = new QuestionMsg(null, QuestionMsg.QuestionType.choice, "1+1=?", 4);
		Parcel p = Parcel.obtain();
		new Packet(question).writeToParcel(p, 0);
		byte[] data = p.marshall();
		// The frame is a 4-byte big-endian length that counts itself, then the parcel bytes, e.g.
		// 100 parcel bytes give the length 104.
		byte[] frame = ByteBuffer.allocate(data.length + 4).putInt(data.length + 4).put(data).array();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket out = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket in = server.accept()) {
			AtomicReference<Packet> got = new AtomicReference<>();
			// The receiver runs on its own thread and stores the packet it decodes; the disconnect
			// callback does nothing.
			new Thread(new TcpReceiver(in, (socket, packet) -> got.set(packet), socket -> { })).start();
			// the first read ends two bytes into the 4-byte length
			out.getOutputStream().write(frame, 0, 2);
			out.getOutputStream().flush();
			// The pause lets the receiver's first read return just the two bytes, so it must wait
			// for the rest of the length before decoding.
			Thread.sleep(200);
			out.getOutputStream().write(frame, 2, frame.length - 2);
			host.waitFor(() -> got.get() != null, 5000);
			// A matching id shows the parcel was put back together from both writes.
			assertEquals(question.mId, ((QuestionMsg) got.get().msg).mId);
		} finally {
			DataDictionary.singleton.setAccount(null);
		}
	}
}
