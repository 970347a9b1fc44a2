/*
 * Uploads the local file named by the fifth argument to an FTP server, stored there under its bare
 * file name.
 */
import com.test.cnFTP.cnFTP;

/**
 * 上传一个本地文件到FTP服务器<br>
 * 参数: 地址 端口 用户名 密码 本地文件
 */
public class Example {

	public static void main(String[] args) {
		cnFTP ftp = new cnFTP();
		ftp.setFTP(args[2], args[3], args[0], Integer.parseInt(args[1]));
		ftp.connectServer();
		ftp.uploadFile(args[4], new java.io.File(args[4]).getName());
		ftp.closeConnect();
	}
}
