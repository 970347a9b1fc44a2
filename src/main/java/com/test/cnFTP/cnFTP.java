/*
 * Wraps one Apache Commons Net FTPClient, shared by every method, for uploads, directory changes,
 * deletes and renames. setFTP stores the host, port and credentials, and connectServer uses them
 * to create the client and log in. The upload, directory and delete methods use that client as it
 * stands, so they must run after connectServer. closeConnect logs out and disconnects. Failures
 * are printed and reported as false, not thrown.
 */
package com.test.cnFTP;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;

public class cnFTP {

	private String username;

	private String password;

	private String ip;

	private int port;

	/**
	 * Stays null until connectServer first runs; replaced there whenever it is not connected.
	 */
	private FTPClient ftpClient = null;

	/**
	 * 从本地上传文件到FTP服务器<br>
	 * @param localFilePath
	 *            本地文件地址<br>
	 * @param newFileName
	 *            上传到服务器之后的文件的文件名<br>
	 * @return 上传成功返回true<br>
	 */
	@SuppressWarnings("finally")
	public boolean uploadFile(String localFilePath, String newFileName) {
		BufferedInputStream buffIn = null;
		try {
			// Takes the name's GBK bytes and reads each one as an ISO-8859-1 char, so a two-byte
			// GBK character becomes two chars.
			String isoName = new String(newFileName.getBytes("GBK"), "iso-8859-1");
			// Binary type sends the file's bytes without line-ending translation.
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpClient.setControlEncoding("GBK");
			buffIn = new BufferedInputStream(new FileInputStream(localFilePath));
			// storeFile returns false when the server refuses. Throwing turns that into the catch
			// path, so the reply text is printed and false is returned.
			if (!ftpClient.storeFile(isoName, buffIn)) {
				throw new IOException(ftpClient.getReplyString());
			}
			System.out.print("上传文件[" + newFileName + "]成功%%%%%");
			return true;
		} catch (Exception e) {
			System.out.print("上传文件出错%%%%");
			e.printStackTrace();
			return false;
		} finally {
			try {
				// buffIn is still null when opening the local file failed.
				if (buffIn != null) {
					buffIn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	
	/**
	 * 从输入流上传文件到FTP服务器<br>
	 * @param inputStream
	 *            输入流<br>
	 * @param newFileName
	 *            上传到服务器之后的文件的文件名<br>
	 * @return 上传成功返回true<br>
	 */
	@SuppressWarnings("finally")
	public boolean uploadFileByStream(final InputStream inputStream, String newFileName) {
		try {
			String isoName = new String(newFileName.getBytes("GBK"), "iso-8859-1");
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpClient.setControlEncoding("GBK");
			// The caller keeps ownership of inputStream; it is not closed here.
			if (!ftpClient.storeFile(isoName, inputStream)) {
				throw new IOException(ftpClient.getReplyString());
			}
			System.out.print("上传文件[" + newFileName + "]成功%%%%%");
			return true;
		} catch (Exception e) {
			System.out.print("上传文件出错%%%%");
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 关闭连接<br>
	 */
	public void closeConnect() {
		try{
			if(ftpClient != null) {
				ftpClient.logout();
				System.out.print("已经登出服务器%%%%");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnects even when logout throws.
			try {
				if (ftpClient != null) {
					ftpClient.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置FTP参数<br>
	 * @param UserName
	 *            用户名<br>
	 * @param Password
	 *            密码<br>
	 * @param Address
	 *            地址<br>
   * @param Port
   *            端口<br>
	 */
	public void setFTP(String UserName, String Password, String Address, int Port) {
		// Only stores values; nothing is sent until connectServer.
		this.username = UserName;  
		this.password = Password;
		this.ip = Address;
		this.port = Port;
	}
	
	


  /**
   * Returns null before connectServer has run.
   */
  public FTPClient getFtpClient() {
      return ftpClient;
  }

  /**
   * 建立连接<br>
   */
  public void connectServer() {
		// A client left disconnected by a failed connect or login, or by closeConnect, is replaced.
		if (ftpClient == null || !ftpClient.isConnected()) {
			try {
				ftpClient = new FTPClient();
				ftpClient.connect(ip, port);
				// A refused login is thrown so the catch below tears the connection down.
				if (!ftpClient.login(username, password)) {
					throw new IOException(ftpClient.getReplyString());
				}
				ftpClient.setDefaultPort(port);
				System.out.print(ftpClient.getReplyString() + "服务器已经连接%%%%");
			} catch (Exception e) {
				System.err.println("登录ftp服务器【" + ip + "】失败%%%%%");
				e.printStackTrace();
				// Leaves the client disconnected, so the next connectServer call builds a new one.
				// Errors inside closeConnect are printed, not thrown.
				closeConnect();
			}
		}
	}

	/**
	 * 改变目录路径<br>
	 * @return 进入成功返回true<br>
	 */
	public boolean changeWorkingDirectory(String directory) {
		try {
			// A false reply becomes an IOException so both failure kinds return false. Only
			// IOException is caught.
			if (!ftpClient.changeWorkingDirectory( directory)) {
				throw new IOException(ftpClient.getReplyString());
			}
			System.out.print("进入目录" + directory + "%%%%%");
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}

	/**
	 * 返回上级目录<br>
	 */
	public void changeToParentDirectory() {
		try {
			// The boolean result is ignored; only I/O errors are reported.
			ftpClient.changeToParentDirectory();
			System.out.print("返回目录%%%%%");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * 删除文件<br>
	 * @param filename
	 *            要删除的文件名称<br>
	 * @return 删除成功返回true<br>
	 */
	public boolean deleteFile(String filename) {
		try {
			// Returns the server's success flag directly, without printing the reply.
			return ftpClient.deleteFile(filename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}

	/**
	 * 重命名FTP服务器上面的文件名<br>
	 * @param oldFileName
	 *            旧的文件名字<br>
	 * @param newFileName
	 *            新的文件名字<br>
	 * @return 重命名成功返回true<br>
	 */
	public boolean renameFile(String oldFileName, String newFileName) {
		try {
			// Does nothing if the client is already connected.
			connectServer();
			return ftpClient.rename(oldFileName, newFileName);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}

	/**
	 * ISO-8859-1 编码的字符串转为 GBK<br>
	 */
	private String iso8859togbk(Object obj) { 
		try {
			if (obj == null) {
				return "";
			} else {
				// Reverses the conversion done before uploading: the chars are read back as
				// ISO-8859-1 bytes and decoded as GBK. A null argument or a decoding error gives
				// "".
				return new String(obj.toString().getBytes("iso-8859-1"), "GBK");
			}
		} catch (Exception e) {
			return "";
		}
	}

}
