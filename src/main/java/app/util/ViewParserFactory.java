/*
 * The view parser for a layout tag; an unknown tag is parsed as a LinearLayout.
 */
package app.util;

import com.welririx.ui.viewparse.views.BaseViewParser;
import com.welririx.ui.viewparse.views.ButtonParser;
import com.welririx.ui.viewparse.views.CardViewParser;
import com.welririx.ui.viewparse.views.CheckBoxParser;
import com.welririx.ui.viewparse.views.EditTextParser;
import com.welririx.ui.viewparse.views.FlexboxViewParser;
import com.welririx.ui.viewparse.views.FrameLayoutParser;
import com.welririx.ui.viewparse.views.HorizontalScrollViewParser;
import com.welririx.ui.viewparse.views.ImageViewParser;
import com.welririx.ui.viewparse.views.LinearLayoutParser;
import com.welririx.ui.viewparse.views.NestedScrollViewParser;
import com.welririx.ui.viewparse.views.RelativeLayoutParser;
import com.welririx.ui.viewparse.views.SwitchParser;
import com.welririx.ui.viewparse.views.TextViewParser;
import com.welririx.ui.viewparse.views.WebViewParser;

/**
 * Each call returns a new parser instance; no parser is shared between layouts.
 */
public class ViewParserFactory {

    public static BaseViewParser parserFor(String tag) {
        // Only the part after the last dot counts, so "android.widget.TextView" and "TextView"
        // match alike; a tag with no dot is used whole, and null becomes "" and falls to the
        // default.
        String name = tag == null ? "" : tag.substring(tag.lastIndexOf('.') + 1);
        // The match is case-sensitive: "textview" is not a TextView and is parsed as a
        // LinearLayout.
        switch (name) {
            case "TextView":
                return new TextViewParser();
            case "EditText":
                return new EditTextParser();
            case "Button":
                return new ButtonParser();
            case "CheckBox":
                return new CheckBoxParser();
            case "Switch":
                return new SwitchParser();
            case "ImageView":
                return new ImageViewParser();
            case "WebView":
                return new WebViewParser();
            // A qualified tag such as "androidx.cardview.widget.CardView" reduces to "CardView"
            // here.
            case "CardView":
                return new CardViewParser();
            case "FrameLayout":
                return new FrameLayoutParser();
            case "HorizontalScrollView":
                return new HorizontalScrollViewParser();
            case "NestedScrollView":
            // ScrollView has no parser of its own and is built by the nested scroll parser.
            case "ScrollView":
                return new NestedScrollViewParser();
            case "RelativeLayout":
                return new RelativeLayoutParser();
            case "FlexboxLayout":
                return new FlexboxViewParser();
            default:
                // The default serves LinearLayout itself, every unknown tag and the empty name.
                return new LinearLayoutParser();
        }
    }
}
