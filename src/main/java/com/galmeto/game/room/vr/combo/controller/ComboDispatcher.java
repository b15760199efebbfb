/*
 * Routes combo items to a fixed set of GiftComboLayout views and holds back, in per-level FIFO
 * queues, any item that no layout accepts. enqueue offers a new item to the layouts unless a
 * higher level still has items waiting, so higher levels drain first. The layouts call back
 * through GiftComboListener: onHideEnd pushes the head of the highest non-empty queue to any
 * layout, and onShowItem pulls a queued item into the layout that asks. setComboSize must run
 * before addLayout, because addLayout checks the layout count against maxComboSize.
 */
package com.galmeto.game.room.vr.combo.controller;

import android.content.Context;
import android.view.View;

import com.galmeto.game.room.R;
import com.galmeto.game.room.vr.combo.model.ComboItem;
import com.galmeto.game.room.vr.combo.widget.GiftComboLayout;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ComboDispatcher implements GiftComboLayout.GiftComboListener {

    private Context context;
    /**
     * Upper bound on the number of layouts addLayout accepts.
     */
    private int maxComboSize = 2;
    List<GiftComboLayout> layouts = new ArrayList<>();
    /**
     * Maps an item's public level field to its waiting queue; queues are created lazily by
     * enqueue, and the drain loops read keys 2 down to 0.
     */
    HashMap<Integer,LinkedList<ComboItem>> pendingItems= new HashMap<>();
    private GiftComboLayout firstLayout;
    private GiftComboLayout secondLayout;
    private boolean active = true;

    public ComboDispatcher(Context context,View view) {
        this.context = context;
        firstLayout = view.findViewById(R.id.gift_combo_1);
        secondLayout = view.findViewById(R.id.gift_combo_2);
        // The view must contain both gift_combo ids; the size is set first so that both addLayout
        // calls pass the capacity check.
        setComboSize(2)
                .addLayout(firstLayout)
                .addLayout(secondLayout);
    }

    public ComboDispatcher addLayout(GiftComboLayout layout) {
        // With maxComboSize 2, a third addLayout throws instead of silently growing the list.
        if (layouts.size() >= maxComboSize)
            throw new RuntimeException("cant greater than comboSize");
        layouts.add(layout);
        // Registers this dispatcher so the layout's hide-end and show-item callbacks come back
        // here.
        layout.setListener(this);
        return this;
    }

    @Override
    public void onHideEnd(GiftComboLayout layoutHided) {
        // Scans from the highest level down and moves at most one item per callback.
        int pickLevel = 2;
        for(int i = pickLevel ; i >= 0 ;--i) {
            LinkedList<ComboItem> pendingItems = this.pendingItems.get(i);
            if(pendingItems == null || pendingItems.size() == 0) {
                continue;
            }
            // Only the head of each queue is tried here; if the head is refused everywhere, the
            // next lower level is tried, so queues {2:[A], 0:[B]} with A refused place B.
            ComboItem te = pendingItems.peek();
            if(te != null) {
                // The item is offered to every layout, not just the one that hid, first by sorted
                // insertion and then by the layout's own enqueue.
                if(offerToLayouts(te)) {
                    this.pendingItems.get(i).remove(te);
                    return;
                }
                else if(offerToLayoutsAlternate(te)) {
                    this.pendingItems.get(i).remove(te);
                    return;
                }
            }
        }
    }

    @Override
    public boolean onShowItem(GiftComboLayout layout, ComboItem item) {
        boolean inserted  = false;
        int pickLevel = 2;
        // Unlike onHideEnd, every queued item of a level is tried in order, but only against the
        // calling layout and only by sorted insertion; true tells the layout an item was moved to
        // it.
        for(int i = pickLevel ; i >= 0 ;--i) {
            LinkedList<ComboItem> pendingItems = this.pendingItems.get(i);
            if(pendingItems == null || pendingItems.size() == 0) continue;
            Iterator<ComboItem> it = pendingItems.iterator();
            while (it.hasNext()) {
                if(layout.insertSorted(it.next())) {
                    inserted = true;
                    it.remove();
                    break;
                }
            }
            if(inserted)break;
        }
        return inserted;
    }

    @Override
    public void onNumberLevel(int numberLevel) {

    }

    public ComboDispatcher setComboSize(int maxHints) {
        this.maxComboSize = maxHints;
        return this;
    }




    public ComboDispatcher enqueue(ComboItem item) {
        DebugLog.debug("hsw ", "729===addmsg " + item.shouldShowLevelUp());
        // The item's queue is created even when the item ends up placed directly, so later lookups
        // by level find a list.
        if(pendingItems.get(item.level) == null) {
            pendingItems.put(item.level,new LinkedList<ComboItem>());
        }
        // Items of higher levels still waiting keep this one queued
        boolean pending = false;
        // For a level-0 item this checks levels 2 and 1; for a level-2 item the loop does not run
        // and nothing blocks it.
        for(int i = 2; i > item.level ; --i) {
            if(pendingItems.get(i) != null && pendingItems.get(i).size() > 0) {
                pending = true;
                break;
            }
        }

        if(!pending) {
            // pending is reused here to mean "accepted by a layout"; only when both offers fail is
            // the item appended to its level's queue.
            if(offerToLayouts( item))pending = true;
            else if(offerToLayoutsAlternate(item))pending = true;

            if(!pending)pendingItems.get(item.level).add(item);
        } else {
            pendingItems.get(item.level).add(item);
        }
        return this;
    }

    /**
     * The first layout, in the order added, whose insertSorted returns true takes the item.
     */
    private boolean offerToLayouts(ComboItem item) {
        boolean inserted = false;
        for (int i=0;i<layouts.size();++i) {
            if(layouts.get(i).insertSorted(item)) {
                inserted = true;
                break;
            }
        }
        return inserted;
    }
    /**
     * Same first-accepting-layout scan as offerToLayouts, but through each layout's enqueue.
     */
    private boolean offerToLayoutsAlternate(ComboItem item) {
        boolean inserted = false;
        for (int i=0;i<layouts.size();++i) {
            if(layouts.get(i).enqueue(item)) {
                inserted = true;
                break;
            }
        }
        return inserted;
    }

}
