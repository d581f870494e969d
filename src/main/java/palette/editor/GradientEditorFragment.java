/*
 * Edits one palette as a reorderable list of colour stops with a live gradient preview. The
 * palette must be assigned before the view is created. onCreateView finds the name field, copies
 * the palette into id/colour pairs through loadPalette, then hands that list to a
 * ColorStopAdapter. Add inserts a stop at the end, up to ten. Save writes the name and current
 * colour order back into the same palette object before calling the host's onSave. Reset and
 * delete go straight to the host, which must implement EditorCallbacks.
 */
package palette.editor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentHostCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Pair;

import app.camera.util.Palette;

import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.draralix.CameraApp.GradientEditor.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class GradientEditorFragment extends Fragment {

    public MySwipeRefreshLayout    refreshLayout;
    public DragListView            dragListView;
    public ImageView               gradientPreview;
    /**
     * Shared with the adapter as its item list, so edits in the list change this list too, until
     * reloadPalette swaps in a new one.
     */
    public ArrayList<Pair<Long, Integer>> stops;

    public EditText                nameInput;


    /**
     * Written back in place on save: the host sees the new name and colours in this same object.
     */
    public Palette.Entry palette;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Palette editor");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the flag once and refresh the host while the fragment is added and visible
        if (!mHasMenu) {
            mHasMenu = true;
            FragmentHostCallback parent = mHost;
            boolean added = parent != null && mAdded;
            if (added) {
                if (!mHidden) {
                    parent.onSupportInvalidateOptionsMenu();
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.draralix.android.ColorNightVisionEffect.R.layout.gradient_edit, container, false);
        gradientPreview = view.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.idGradientView);
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.swipe_refresh_layout);
        // Pull-to-refresh is disabled even though a listener is attached below.
        refreshLayout.setEnabled(false);
        dragListView = (DragListView) view.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.drag_list_view);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {

        });

        nameInput = view.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.paletteName);

        // Must follow the nameInput lookup, because loadPalette writes into it. It must also
        // precede the adapter creation, which takes stops.
        loadPalette(palette);

        refreshLayout.setScrollingView(dragListView.getRecyclerView());
        refreshLayout.setColorSchemeColors(androidx.core.content.ContextCompat.getColor(getContext(), com.draralix.android.ColorNightVisionEffect.R.color.app_color));
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        dragListView.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {


        });

        dragListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The handle id is the row's image view, and false turns off drag on long press.
        ColorStopAdapter listAdapter = new ColorStopAdapter(stops,
                com.draralix.android.ColorNightVisionEffect.R.layout.gradient_item, com.draralix.android.ColorNightVisionEffect.R.id.image, false, gradientPreview);
        dragListView.setAdapter(listAdapter, true);
        dragListView.setCanDragHorizontally(false);

        dragListView.setCustomDragItem(new StopDragItem(getContext(), com.draralix.android.ColorNightVisionEffect.R.layout.gradient_item));
        view.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.addStopButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Ten stops at most; at ten, a toast is shown and nothing is added.
                int curSize = dragListView.getAdapter().getItemCount();
                if(curSize>=10){
                    Toast.makeText(getContext(),"Up to ten stops are allowed", Toast.LENGTH_SHORT).show();
                }else {
                    DragItemAdapter adapter = dragListView.getAdapter();
                    // The new stop's id is the current count: with stops 0 to 2 the new one gets
                    // id 3 and goes to position 3.
                    Pair<Long, Integer> stop = new Pair<>((long) curSize, 0xFFFFFF00);
                    List<?> items = adapter.mItemList;
                    if (items != null && items.size() >= curSize) {
                        adapter.mItemList.add(curSize, stop);
                        // Only the new row is announced; its bind still redraws the preview with
                        // every colour.
                        adapter.mObservable.notifyItemRangeInserted(curSize, 1);
                    }
                    ((ColorStopAdapter) dragListView.getAdapter()).modified=true;
                }
            }
        });

        view.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.saveButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                palette.name = nameInput.getText().toString();
                // getColors reads the list order, so drags made before saving decide the saved
                // colour order.
                palette.colors = ((ColorStopAdapter) getStopAdapter()).getColors();
                ((EditorCallbacks) getActivity()).onSave();

            }
        });

        view.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.resetButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((EditorCallbacks) getActivity()).onReset();
            }
        });

        view.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.deleteButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((EditorCallbacks) getActivity()).onDelete();
            }
        });
        return view;
    }


    public DragItemAdapter getStopAdapter(){
        return dragListView.getAdapter();
    }

    /**
     * Returns without changing anything when the palette is null, has null colours or has none.
     * Otherwise it assigns ids 0 to n-1 in colour order. nameInput must already be set.
     */
    public void loadPalette(Palette.Entry palette){
        if (palette == null) {
            return;
        }

        if (palette.colors == null) {
            return;
        }

        if (palette.colors.length == 0) {
            return;
        }

        this.palette = palette;

        stops = new ArrayList<Pair<Long, Integer>>();
        for (int i = 0; i<palette.colors.length; i++){
            stops.add(new Pair<>((long)i, palette.colors[i]));
        }

        nameInput.setText(palette.name);

    }

    /**
     * The adapter is pointed at whatever stops holds after loading. When loadPalette returns
     * early, that is the previous list. The modified flag is left as it was.
     */
    public void reloadPalette(Palette.Entry stringSetItem){
        loadPalette(stringSetItem);
        DragItemAdapter adapter = getStopAdapter();
        adapter.mItemList=stops;
        adapter.mObservable.notifyChanged();
        getStopAdapter().mObservable.notifyChanged();
    }

    /**
     * Builds the floating view shown while a stop is dragged. It copies the dragged row's hex
     * label and background colour.
     */
    public static class StopDragItem extends DragItem {

        public StopDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View from, View to){ // Copy the label and colour onto the drag view
            CharSequence childTitle = ((TextView) from.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.text)).getText();
            ((TextView) to.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.text)).setText(childTitle);
            // The cast holds because onBindViewHolder set this background with setBackgroundColor,
            // which leaves a ColorDrawable.
            ColorDrawable drawable = (ColorDrawable) from.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.item_layout).getBackground();
            int childColor = drawable.getColor();
            try {
                to.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.item_layout).setBackgroundColor(childColor);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

    }


    /**
     * The host activity must implement this; the save, delete and reset buttons cast getActivity()
     * to it.
     */
    public interface EditorCallbacks {
        void onSave();

        void onDelete();

        void onReset();
    }
}
