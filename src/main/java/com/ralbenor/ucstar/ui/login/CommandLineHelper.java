package com.ralbenor.ucstar.ui.login;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.eclipse.swt.widgets.Display;

public class CommandLineHelper {
	private LoginDialog2 loginFrame;
	/**
	 * Both handlers read this flag; when it is true, a "default" command shows the main window
	 * instead of the login.
	 */
	public boolean login = false;
	private String conferenceFlag = "qirJoinConference/?ConferenceLink=";
	private String ucstarLogin = "ucstarLogin/?";
	public static String loginAuthType = "password";
	public static boolean localAuth = true;
	/**
	 * Static, so it is shared by every helper and passed to each conference join.
	 */
	private static String displayName;

	public CommandLineHelper(LoginDialog2 loginFrame, boolean onlyOneApp) {
		this.loginFrame = loginFrame;
		if (onlyOneApp) {
			// The server runs on its own thread, so the constructor returns before the port is
			// bound.
			new OeeServer(this);
		}
	}

 //设置tcp服务端,用于判断是否已经安装（启动）
   public static void installedCheckServer(){
	   Thread thread = new Thread(new Runnable() {
		public void run() {
			ServerSocket server= null; 	
			try {
				// This binds on all interfaces. Every request gets the same reply, and its body
				// "installed" is 9 bytes, matching Content-Length. If the port is taken, the stack
				// trace is printed and the thread ends; a failed connection is printed and closed.
				server = new ServerSocket(60097);
				while(!server.isClosed()){
					Socket socket = server.accept();
					try (socket) {
						InputStream ins = socket.getInputStream();
						// The request is read once into a discarded buffer and never parsed, so
						// its content does not change the reply.
						ins.read(new byte[2048]);
						OutputStream outs = socket.getOutputStream();
						outs.write("HTTP/1.1 200 OK\r\n".getBytes());
						outs.write("Content-Type:text/html;charset=utf-8\r\n".getBytes());
						outs.write("Content-Length:9\r\n".getBytes());
						outs.write("Server:gybs\r\n".getBytes());
						outs.write(("Date:"+new Date()+"\r\n").getBytes());
						outs.write("\r\n".getBytes());
						outs.write(("installed").getBytes());
						outs.close();
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	});
	thread.start();
   }
   
	static class OeeServer {
		private ServerSocket server;
		private CommandLineHelper helper;

		public OeeServer(CommandLineHelper helper) {
			this.helper = helper;
			
			Thread thread = new Thread(new Runnable() {
				public void run() {
					initServerSocket();
				}
			});
			thread.start();
		}

		final void initServerSocket() {
			System.out.println("oeeserver   initServerSocket");
			try {
				// Bound only to the loopback address, with a backlog of 50.
				server = new ServerSocket(60098, 50, InetAddress.getLoopbackAddress());

				while (!server.isClosed()) {
					Socket socket = server.accept();
					try (socket) {

						DataInputStream in = new DataInputStream(
								socket.getInputStream());
						// Each connection carries one string in the writeUTF format, so the sender
						// must write it with DataOutputStream.writeUTF.
						String string = in.readUTF();
						System.out.println("client:" + string);

						DataOutputStream out = new DataOutputStream(
								socket.getOutputStream());
					
						// "restart" is echoed back and then ends the whole JVM, so dealCmdLineEx
						// never sees it. Every other string gets the reply "exit" before it is
						// handled.
						if (string != null && string.equals("restart")) {
							out.writeUTF(string);
							socket.close();
							server.close();
							System.exit(0);
						} else {
							out.writeUTF("exit");
						}

						if (helper != null) {
							helper.dealCmdLineEx(string);
						}
						socket.close();
					} catch (IOException e) {
						// A connection that fails is closed, and the next command is taken.
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// An IOException of the server socket ends the accept loop, and no more commands are taken.
				System.out.println("ServerSocket(60098) IOException"+e.getMessage());
				e.printStackTrace();
			}
		}

		public void closeServer() {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean dealCmdLine(String cmdline) {
		if(cmdline.startsWith("ucstar://")){
			cmdline = cmdline.substring("ucstar://".length());
		}
		if (cmdline.startsWith(conferenceFlag)) {
			final String ConferenceUrl = cmdline.substring(conferenceFlag.length());
			loginFrame.VisitorConference(ConferenceUrl, login, displayName);
			return false;
		}if (cmdline.startsWith(ucstarLogin)) {
			cmdline = cmdline.substring(ucstarLogin.length());
			loginFrame.loginUc(cmdline);
			return false;
		}if (cmdline.equals("restart")) {
			return false;
		}
		return true;
	}

	/**
	 * Called from the server thread, so dialog calls are posted with asyncExec. Only conference
	 * links and "default" lead to any action; other strings are just printed.
	 */
	public void dealCmdLineEx(String cmdline) {
		if(cmdline.startsWith("ucstar://")){
			cmdline = cmdline.substring("ucstar://".length());
		}
		if (cmdline.startsWith(conferenceFlag)) {
			final String ConferenceUrl = cmdline.substring(conferenceFlag.length());
			// login and displayName are read when the Runnable runs, not when it is posted.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					loginFrame.VisitorConference(ConferenceUrl, login, displayName);
				}
			});
		}

		System.out.println("dealCmdLineEx*****" + cmdline);
		if (cmdline.equals("default")) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (login) {
						UcLoginWindow.showMainWindow();
					} else {
						System.out.println("showLogin");
						loginFrame.showLogin();
					}
				}
			});
		}
	}

	/**
	 * @return the displayName
	 */
	public static String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public static void setDisplayName(String displayName) {
		CommandLineHelper.displayName = displayName;
	}

}
