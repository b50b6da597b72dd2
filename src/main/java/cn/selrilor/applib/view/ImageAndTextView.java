/*
 * Renders an HTML string in a TextView. Image tags are rewritten by HtmlRegexpUtil and their
 * images loaded through URLImageGetter. Text wrapped in a custom `hucn` tag becomes a clickable
 * span whose click logs that text. LinkMovementMethod is installed after each `setText` so the
 * spans receive touches.
 */
package cn.selrilor.applib.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.selrilor.applib.utils.HtmlRegexpUtil;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.URLImageGetter;

import org.xml.sax.XMLReader;

public class ImageAndTextView extends TextView {

	/**
	 * Tag name matched case-insensitively by the tag handler.
	 */
	public static final String TAG = "hucn";
	URLImageGetter imageGetter;

	public ImageAndTextView(Context context) {
		super(context);
		init(context);
	}

	public ImageAndTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageAndTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		imageGetter = new URLImageGetter(context, this);
	}

	/**
	 * This overload runs only when the argument's static type is String. Passing any other
	 * CharSequence reaches TextView's own `setText` and skips the HTML handling.
	 */
	public void setText(String html) {
		super.setText(Html.fromHtml(HtmlRegexpUtil.replaceImgTag(html, "<img src=", " >"), imageGetter,
				new HtmlTagHandler()));
		// Without this movement method, ClickableSpans in the text never get click events.
		this.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * `start` is one shared field, so only one `hucn` tag can be open at a time.
	 */
	public class HtmlTagHandler implements Html.TagHandler {
		int start;
		int stop;

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			if (tag.equalsIgnoreCase(TAG)) {
				processHucnTag(opening, output);
			} 
		}

		private void processHucnTag(boolean opening, Editable output) {
			if (opening) {
				// Records where the tag's inner text will begin.
				start = output.length();
			} else {
				stop = output.length();
				// The text between the two tags becomes the span's URL. Example: if the output
				// holds 3 characters at the opening tag and "a.html" follows, `stop` is 9 and the
				// span covers 3..9.
				String url = output.subSequence(start, stop).toString();
				output.setSpan(new URLSpan(url), start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Private span type distinct from the platform URLSpan. Its click only writes the stored text
	 * to the log.
	 */
	private class URLSpan extends ClickableSpan implements OnClickListener {
		private String mUrl;

		URLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
				L.i( "click---------" + mUrl);
		}
	}

}
