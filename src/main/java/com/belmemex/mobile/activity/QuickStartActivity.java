/*
 * Lets the user reorder the quick-start app list by dragging and narrow it with a search keyword.
 * items is a working copy shown by DragAdapter. Each time the adapter reports a changed list, the
 * new order is written back to QuickStartAppManager, the package names are recorded in selectedIds
 * and a QuickStartChangedEvent is posted. A search replaces items with matches from the manager's
 * full list and turns dragging off, so a filtered subset cannot be reordered by drag. Clearing the
 * search restores the full list and turns dragging back on. On destroy the recorded order is
 * saved.
 */
package com.belmemex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevio.core.entity.AppInfo;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.KeyboardUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.adapter.DragAdapter;
import com.belmemex.mobile.common.LocaleUtils;
import com.belmemex.mobile.data.QuickStartChangedEvent;
import com.belmemex.mobile.helper.ItemStateListener;
import com.belmemex.mobile.helper.QuickStartAppManager;
import com.belmemex.mobile.helper.SwipeDragCallback;
import com.belmemex.mobile.widget.MyTitleBar;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NonConstantResourceId")
public class QuickStartActivity extends BaseForNormalActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.et_search)
    EditText etSearch;
    private DragAdapter adapter; // 自定义适配器
    /**
     * Kept in a field so filterItems can switch dragging on and off.
     */
    private SwipeDragCallback touchCallback;


    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, never reassigned,
     * so the adapter always holds the same reference.
     */
    private LinkedList<AppInfo> items = new LinkedList<>();
    /**
     * Package names in the order of the last reported change. It stays empty until onListChanged
     * runs.
     */
    private LinkedList<String> selectedIds = new LinkedList<>();

    private ItemTouchHelper itemTouchHelper;

    private void initRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Filled before the adapter is built, since the adapter is given this list.
        items.addAll(QuickStartAppManager.getInstance().getAppList());

        adapter = new DragAdapter(items, new ItemStateListener() {
            @Override
            public void onItemBound(RecyclerView.ViewHolder viewHolder) {
            }

            @Override
            public void onListChanged() {
                // Rebuilt from scratch each time so it mirrors items exactly. For example,
                // dragging [A, B, C] into [B, A, C] leaves the packages of B, A and C in that
                // order.
                selectedIds.clear();

                for (int i = 0; i < items.size(); i++) {
                    selectedIds.addLast(items.get(i).getPackageName());
                }
                // Hands the working list itself to the manager, then notifies subscribers that the
                // quick-start set changed.
                QuickStartAppManager.getInstance().setAppList(items);
                EventBus.getDefault().post(new QuickStartChangedEvent());

            }
        }, this);

        touchCallback = new SwipeDragCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        // The touch helper is attached to the RecyclerView before the adapter is set; it drives
        // drags through touchCallback.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter); // 设置适配器
    }

    private void initListeners() {
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        // Filtering runs after every text change, so typing and deleting update the list live.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 在文本改变前触发
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本改变过程中触发
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 文本改变后触发
                filterItems(s.toString());
            }
        });
        // The keyboard's search key only hides the keyboard, because filtering has already
        // happened as the text changed. Returning true consumes that action; other actions return
        // false for default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(QuickStartActivity.this, etSearch);
                return true;
            }
            return false;
        });
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, QuickStartActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_start);
        ButterKnife.bind(this);
        initRecyclerView();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // If onListChanged never ran, this list is still empty and the stored order is kept.
        if (!selectedIds.isEmpty()) {
            QuickStartAppManager.getInstance().saveQuickStartPackages(selectedIds);
        }
        super.onDestroy();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filterItems(String searchKeyword) {
        // An empty or null keyword reloads the full list from the manager and re-enables dragging.
        if (TextUtils.isEmpty(searchKeyword)) {
            // 恢复原始列表
            items.clear();
            items.addAll(QuickStartAppManager.getInstance().getAppList());
            touchCallback.setDragEnabled(true);
            adapter.notifyDataSetChanged();
            return;
        }
        // Punctuation is stripped before matching, so "a.b" is searched as "ab".
        String noPunctuationStr = LocaleUtils.stripPunctuation(searchKeyword);
        // Filters the full list from the manager, so a shorter keyword finds the apps a longer one
        // had dropped.
        LinkedList<AppInfo> matchedServices = LocaleUtils.filterNodes(noPunctuationStr, QuickStartAppManager.getInstance().getAppList());
        // When there are matches, dragging is turned off after the list is shown. When nothing
        // matches, the list is emptied and the drag setting is left as it was.
        if (!CollectionUtils.isEmpty(matchedServices)) {
            items.clear();
            items.addAll(matchedServices);
            adapter.notifyDataSetChanged();
            touchCallback.setDragEnabled(false);
        } else {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
