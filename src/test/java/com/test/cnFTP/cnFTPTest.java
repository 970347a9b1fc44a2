/*
 * Starts an embedded Apache FtpServer on loopback with one writable user whose home is a temporary
 * folder, then drives cnFTP against it and checks each result by reading that folder directly.
 * Before every test a fresh server is started and the shared client is configured and logged in;
 * afterwards the client is closed before the server stops. The tests cover login, byte-exact
 * uploads from files and streams, working-directory changes, rename, delete, disconnecting and
 * reconnecting the same instance after failed attempts.
 */
package com.test.cnFTP;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 通过嵌入的 Apache FtpServer 测试 cnFTP 的每个功能<br>
 */
public class cnFTPTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 换行符和高位字节用来检查二进制传输
	private static final byte[] DATA = "a\nb\r\nc\u00ff".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

	private FtpServer server;

	private int port;

	private File home;

	private cnFTP ftp = new cnFTP();

	@Before
	public void startServer() throws Exception {
		home = tmp.newFolder("home");
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, so runs never clash over a fixed one.
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("pass");
		user.setHomeDirectory(home.getAbsolutePath());
		// Without write permission the server would refuse the uploads, renames and deletes these
		// tests perform.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		server = serverFactory.createServer();
		server.start();
		// Read only after start, once the listener has bound and its real port is known.
		port = serverFactory.getListener("default").getPort();
		ftp.setFTP("user", "pass", "127.0.0.1", port);
		ftp.connectServer();
	}

	@After
	public void stopServer() {
		ftp.closeConnect();
		server.stop();
	}

	/**
	 * FTP paths resolve against the user's home, so the same relative path finds the stored file
	 * on disk.
	 */
	private byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(home, path).toPath());
	}

	@Test
	public void connectServerLogsIn() {
		// 230 is the FTP reply code for a completed login.
		assertEquals(230, ftp.getFtpClient().getReplyCode());
	}

	@Test
	public void uploadFileKeepsBytesAndSendsGbkName() throws Exception {
		File local = tmp.newFile("local.txt");
		Files.write(local.toPath(), DATA);
		// “位”的 GBK 字节 CE BB 被按 UTF-8 解码的服务器读成“λ”
		assertTrue(ftp.uploadFile(local.getPath(), "位.txt"));
		assertArrayEquals(DATA, read("λ.txt"));
		// No directory named none exists on the server, so the store fails and false comes back.
		assertFalse(ftp.uploadFile(local.getPath(), "none/位.txt"));
	}

	@Test
	public void uploadFileByStreamStoresBytes() throws Exception {
		ftp.uploadFileByStream(new ByteArrayInputStream(DATA), "stream.bin");
		assertArrayEquals(DATA, read("stream.bin"));
	}

	@Test
	public void changeDirectoryAndBack() throws Exception {
		new File(home, "sub").mkdir();
		assertFalse(ftp.changeWorkingDirectory("none"));
		assertTrue(ftp.changeWorkingDirectory("sub"));
		ftp.uploadFileByStream(new ByteArrayInputStream(DATA), "in.bin");
		// Returns to the home directory, so out.bin lands beside sub rather than inside it.
		ftp.changeToParentDirectory();
		ftp.uploadFileByStream(new ByteArrayInputStream(DATA), "out.bin");
		assertArrayEquals(DATA, read("sub/in.bin"));
		assertArrayEquals(DATA, read("out.bin"));
	}

	@Test
	public void renameFile() throws Exception {
		Files.write(new File(home, "old.txt").toPath(), DATA);
		ftp.renameFile("old.txt", "new.txt");
		assertFalse(new File(home, "old.txt").exists());
		assertArrayEquals(DATA, read("new.txt"));
	}

	@Test
	public void deleteFile() throws Exception {
		Files.write(new File(home, "gone.txt").toPath(), DATA);
		ftp.deleteFile("gone.txt");
		assertFalse(new File(home, "gone.txt").exists());
	}

	@Test
	public void closeConnectDisconnects() {
		ftp.closeConnect();
		assertFalse(ftp.getFtpClient().isConnected());
		// The same instance must be able to log in again after being closed.
		ftp.connectServer();
		assertEquals(230, ftp.getFtpClient().getReplyCode());
	}

	@Test
	public void failedConnectIsRetried() throws Exception {
		cnFTP retry = new cnFTP();
		retry.setFTP("user", "wrong", "127.0.0.1", port);
		retry.connectServer();
		// A rejected password leaves the client disconnected rather than half-open.
		assertFalse(retry.getFtpClient().isConnected());

		int closedPort;
		// Binds a free port and releases it at once, leaving a port with nothing listening so the
		// next connect fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		retry.setFTP("user", "pass", "127.0.0.1", closedPort);
		retry.connectServer();
		retry.setFTP("user", "pass", "127.0.0.1", port);
		// After two failed attempts, the same instance still logs in once it is given good
		// settings.
		retry.connectServer();
		assertEquals(230, retry.getFtpClient().getReplyCode());
		retry.closeConnect();
	}

	@Test
	public void uploadMissingFileStoresNothing() {
		assertFalse(ftp.uploadFile(new File(tmp.getRoot(), "missing.txt").getPath(), "missing.txt"));
		// A failed upload must not leave an empty or partial file behind in home.
		assertEquals(0, home.list().length);
	}
}
