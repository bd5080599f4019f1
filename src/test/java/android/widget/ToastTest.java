/*
 * Shows two toasts, one from a string resource id and one from a title and text, then reads back
 * the title and body of every open shell. The expected text fixes the order of the shells and the
 * default title given to a toast built from an id.
 */
package android.widget;

import static com.ralbenor.ucstar.TestSupport.shells;
import static com.ralbenor.ucstar.TestSupport.ui;
import static org.junit.Assert.assertEquals;

import com.ralbenor.ucstar.R;
import com.ucstar.android.SDKGlobal;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Toast.makeText(...).show() opens a NotifierNew toast, a string id resolved by Context.
 */
public class ToastTest {

	@Test
	public void aStringIdShowsTheResolvedStringInAToast() throws Exception {
		ui(() -> {
			Toast.makeText(SDKGlobal.getContext(), R.string.app_name, Toast.LENGTH_SHORT).show();
			Toast.makeText(SDKGlobal.getContext(), "标题", "正文").show();
			// The id toast gets the title 提示 and R.string.app_name resolved to 即时通讯; the second
			// toast shows its own title 标题 and body 正文.
			assertEquals("提示 即时通讯, 标题 正文", toasts());
		});
	}

	/** Title and text of each open toast; call on the UI thread. */
	private static String toasts() {
		StringBuilder found = new StringBuilder();
		List<Shell> open = shells(s -> true);
		for (Shell shell : open) {
			// Every visible shell is assumed to be a toast whose first child is the title Label;
			// any other shell would fail the cast.
			found.append(found.length() > 0 ? ", " : "").append(((Label) shell.getChildren()[0]).getText());
			for (Object c : shell.getChildren()) {
				if (c instanceof StyledText) {
					// Body text comes from each StyledText child, appended after the title with a
					// space.
					found.append(' ').append(((StyledText) c).getText());
				}
			}
		}
		return found.toString();
	}
}
