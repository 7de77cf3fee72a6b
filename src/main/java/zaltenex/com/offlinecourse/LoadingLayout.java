/*
 * A frame that shows one of three children from its inflated layout at a time: a progress bar
 * while loading, a retry text after a network failure, or an empty-result text. setState switches
 * between them with codes 1, 2 and 3. XML attributes and the setters change the icon and wording
 * of the two texts. Tapping the retry text, once a listener is set, puts the layout back into
 * loading and calls onRetry, and it stays in loading until setState is called again.
 */
package zaltenex.com.offlinecourse;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

public class LoadingLayout extends FrameLayout implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView emptyText;
    private TextView networkText;
    private OnLoadingLayoutListener listener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's own layout params are not applied; the next line
        // attaches it with explicit match-parent params so it fills this frame.
        View rootView = inflater.inflate(R.layout.edu_loading_layout, null);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        emptyText = (TextView) findViewById(R.id.loading_empty_text);
        networkText = (TextView) findViewById(R.id.loading_network_text);
        networkText.setOnClickListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, com.android.tiku.architect.R.styleable.LoadingLayout);
        // getIndexCount covers only attributes given a value, so unset ones leave the layout's own
        // icon and text in place.
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            // styleable indices: 0 empty drawable, 1 empty text, 2 network drawable, 3 network text
            if (attr == 0) {
                Drawable emptyDrawable = a.getDrawable(attr);
                // Icons go on top of the text; a null drawable keeps whatever the layout set.
                if (emptyDrawable != null) {
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null);
                }

            } else if (attr == 1) {
                String emptyString = a.getString(attr);
                emptyText.setText(emptyString);

            } else if (attr == 2) {
                Drawable networkDrawable = a.getDrawable(attr);
                if (networkDrawable != null) {
                    networkText.setCompoundDrawablesWithIntrinsicBounds(null, networkDrawable, null, null);
                }

            } else if (attr == 3) {
                String networkString = a.getString(attr);
                networkText.setText(networkString);
            }
        }
        // A TypedArray must be recycled once read, and nothing reads it after this.
        a.recycle();

        // 1: loading
        setState(1);
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap does nothing and the retry text stays visible.
        if (v == networkText) {
            if (listener != null) {
                // Loading is shown before onRetry so a listener that answers at once with
                // setState(2) or setState(3) is not overwritten.
                setState(1);
                listener.onRetry(this);
            }
        }
    }

    public void setEmptyText(String text) {
        if (emptyText != null) {
            emptyText.setText(text);
        }
    }

    public void setEmptyIconAndText(int drawableRes, int stringRes) {
        if (emptyText != null) {
            Drawable emptyDrawable = getResources().getDrawable(drawableRes);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null);
            emptyText.setText(getResources().getString(stringRes));
        }
    }

    public void setLoadingLayoutListener(OnLoadingLayoutListener listener) {
        this.listener = listener;
    }

    /** 1: loading, 2: reload (network), 3: empty */
    public void setState(int state) {
        switch (state) {
            case 1:
                progressBar.setVisibility(VISIBLE);
                networkText.setVisibility(GONE);
                emptyText.setVisibility(GONE);
                break;
            case 2:
                progressBar.setVisibility(GONE);
                networkText.setVisibility(VISIBLE);
                emptyText.setVisibility(GONE);
                break;
            case 3:
                progressBar.setVisibility(GONE);
                networkText.setVisibility(GONE);
                emptyText.setVisibility(VISIBLE);
                break;
            default:
                progressBar.setVisibility(VISIBLE);
                networkText.setVisibility(GONE);
                emptyText.setVisibility(GONE);
                break;
        }
    }

    public interface OnLoadingLayoutListener {
        void onRetry(LoadingLayout loadingLayout);
    }

}
