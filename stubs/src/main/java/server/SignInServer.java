package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the chat server's sign-in, which is not available here. It listens on 127.0.0.1,
 * reads an account and a password (each written with writeUTF) and answers with writeUTF: "ok"
 * when the pair is in the accounts file (account=password lines), a refusal text otherwise.
 * Usage: SignInServer port accountsFile
 */
public class SignInServer {

	private final ServerSocket server;
	private final Properties accounts = new Properties();

	public SignInServer(int port, String accountsFile) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(accountsFile), StandardCharsets.UTF_8)) {
			accounts.load(reader);
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/**
	 * Answers one connection after another until the socket is closed.
	 */
	public void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				String account = in.readUTF();
				String password = in.readUTF();
				boolean accepted = password.equals(accounts.getProperty(account));
				System.out.println("sign-in " + account + (accepted ? " accepted" : " refused"));
				new DataOutputStream(socket.getOutputStream()).writeUTF(accepted ? "ok" : "账号或密码错误");
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		SignInServer server = new SignInServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("sign-in server on 127.0.0.1:" + server.getPort());
		server.serve();
	}
}
