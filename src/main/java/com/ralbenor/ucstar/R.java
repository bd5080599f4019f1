package com.ralbenor.ucstar;

/**
 * Resource ids. Context resolves an id to its field name: the string of that name in
 * strings.properties, or the image drawable/&lt;name&gt;.png, both in the working folder.
 */
public final class R {

	public static final class string {
		public static final int app_name = 0x7f0a0001;
	}

	public static final class drawable {
		public static final int logo = 0x7f020001;
		public static final int main_close_shell = 0x7f020002;
		public static final int main_close_shell_hover = 0x7f020003;
		public static final int main_max_shell = 0x7f020004;
		public static final int main_max_shell_hover = 0x7f020005;
		public static final int main_min_shell = 0x7f020006;
		public static final int main_min_shell_hover = 0x7f020007;
		public static final int main_revert_shell = 0x7f020008;
		public static final int main_revert_shell_hover = 0x7f020009;
	}
}
