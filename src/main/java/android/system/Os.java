/*
 * Answers Android-style Os calls on a desktop JVM from standard Java APIs: the process id comes
 * from the runtime MXBean name, the thread id from the current Java thread, and stat from NIO
 * basic file attributes, while uid and parent pid are reported as 0.
 */
package android.system;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

public class Os {
	public static int getpid() {
		String name =ManagementFactory.getRuntimeMXBean().getName();
		// The MXBean name is usually "pid@host", so "12345@box" splits to "12345" and returns
		// 12345; a name without a number before '@' makes Integer.valueOf throw
		// NumberFormatException.
		String pid = name.split("@")[0];  
		return Integer.valueOf(pid);
	}
	
	public static int getuid() {
		return 0;
	}
	
	public static int getppid() {
		return 0;
	}
	
	public static int gettid() {
		// Java thread ids are longs, so the cast keeps only the low 32 bits.
		return (int) Thread.currentThread().getId();
	}
	
	public static StructStat stat(String path) throws ErrnoException {
        try {
            Path p = Paths.get(path);
            BasicFileAttributes att = Files.readAttributes(p, BasicFileAttributes.class);
            // Only the size and the access and modified times, in milliseconds, come from the
            // file; the modified time is passed twice and every other field is 0.
            StructStat stat = new StructStat(0,0,0,0,0,0,0,att.size(),
                    att.lastAccessTime().toMillis(),
                    att.lastModifiedTime().toMillis(),
                    att.lastModifiedTime().toMillis(),0,0);
            return stat;
        } catch (IOException e) {
            Log.i(Os.class.getName(), e.getMessage());
            // An unreadable path is logged and yields null instead of an ErrnoException, so
            // callers must check for null.
            return null;
        }
    }
	
	public static void chown(String path, int uid, int gid) throws ErrnoException {
		
	}
	
	public static void chmod(String path, int mode) throws ErrnoException {
		
	}
	
	public static void fchmod(FileDescriptor fd, int mode) throws ErrnoException {
		
	}
	
	public static void fchown(FileDescriptor fd, int uid, int gid) throws ErrnoException {
		
	}
}
