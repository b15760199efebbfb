/*
 * Lets the user pick up to five skill labels and returns the choice to the caller. Labels already
 * chosen arrive in the "chooseSkillLabels" extra and are marked selected. A request then fetches
 * the full label list, and any entry equal to a chosen one is marked selected. Two flow layouts
 * show the full list and the chosen list. Their click handlers keep chosenLabels, the selected
 * flags, the "n/5" counter and the save button in step. Save sends chosenLabels back under the
 * same key with RESULT_OK. The save button stays grey and unclickable until the first change.
 */
package com.galmeto.meshow.main.one2one;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.KeyedItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.SkillFlowLayout;
import com.galmeto.meshow.room.sns.httpparser.LabelListParser;
import com.galmeto.meshow.room.sns.request.ContextSnsRequest;

import java.util.ArrayList;

/**
 * 我的技能的标签页面
 * */

public class SkillLabelActivity extends BaseActivity{

    /**
     * defaultLabels holds the server list shown in default_lab, and chosenLabels holds the current
     * selection shown in choose_lab. Matching between the two uses KeyedItem.equals, because items
     * from the intent are separate objects from the server items.
     */
    private ArrayList<KeyedItem> defaultLabels,chosenLabels;
    private SkillFlowLayout defaultLabelLayout;
    private SkillFlowLayout chooseLabelLayout;
    private TextView labelNum;
    private TextView saveText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_skill_label_activity);
        chosenLabels = new ArrayList<>();
        defaultLabels = new ArrayList<>();
        if (getIntent()!=null){
            Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // Items passed in are flagged selected here so both layouts draw them as
                    // chosen before the server list arrives.
                    ArrayList<KeyedItem> chooseLabels = (ArrayList<KeyedItem>) extras.get("chooseSkillLabels");
                    if(chooseLabels!=null && chooseLabels.size()>0){
                        for(KeyedItem labelItem:chooseLabels){
                            if(labelItem!=null){
                                labelItem.selected = true;
                                chosenLabels.add(labelItem);
                            }
                        }
                    }
                }
        }
        initViews();
        loadLabels();

    }


    private void initViews() {
        initTitleBar(getString(R.string.kk_my_label));
        saveText = (TextView) findViewById(R.id.right_bt_text);
        saveText.setText(getString(R.string.kk_save));
        saveText.setTextColor(ContextCompat.getColor(this,R.color.kk_c5c5c5));
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chosenLabels!=null){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("chooseSkillLabels", chosenLabels);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Saving is disabled until a label is added or removed; the handlers below turn the text
        // dark and make it clickable.
        saveText.setClickable(false);

        labelNum = (TextView) findViewById(R.id.label_num);
        // The counter shows the selection size over the fixed limit; two chosen labels give "2/5".
        labelNum.setText(getString(R.string.kk_select_lab_num,chosenLabels.size()+"/5"));

        chooseLabelLayout = (SkillFlowLayout) findViewById(R.id.choose_lab);
        // Tapping a chosen label deselects it. The matching entry in the full list may be a
        // different object, so the full list is scanned with equals and that copy is cleared and
        // redrawn too.
        chooseLabelLayout.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyedItem keyedItem = (KeyedItem) v.getTag();
                if(keyedItem!=null){
                    if(keyedItem.selected){
                        keyedItem.selected = false;
                        if(defaultLabels!=null){
                            for(KeyedItem labelItem:defaultLabels){
                                if(keyedItem.equals(labelItem) && labelItem.selected){
                                    labelItem.selected = false;
                                    defaultLabelLayout.updateLabel(labelItem);
                                }
                            }
                        }
                        if(chosenLabels!=null){
                            // remove also uses equals and drops the first equal element. The
                            // chosen layout is then rebuilt from the shorter list and the counter
                            // updated.
                            chosenLabels.remove(keyedItem);
                            labelNum.setText(getString(R.string.kk_select_lab_num,chosenLabels.size()+"/5"));
                            chooseLabelLayout.setContentLabels(chosenLabels);
                            saveText.setTextColor(ContextCompat.getColor(SkillLabelActivity.this,R.color.kk_333333));
                            saveText.setClickable(true);
                        }
                    }
                    defaultLabelLayout.updateLabel(keyedItem);
                }
            }
        });

        defaultLabelLayout = (SkillFlowLayout)findViewById(R.id.default_lab);
        defaultLabelLayout.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KeyedItem keyedItem = (KeyedItem) v.getTag();
                boolean update=false;
                if(keyedItem!=null){
                    if(!keyedItem.selected){
                        // Adding is capped at five labels; a sixth tap only shows the limit toast
                        // and leaves everything unchanged.
                        if(chosenLabels!=null && chosenLabels.size()<5){
                            keyedItem.selected = true;
                            if(chosenLabels!=null){
                                chosenLabels.add(keyedItem);
                                update = true;
                            }
                        }else{
                            CommonUtil.showShortToastById(SkillLabelActivity.this, R.string.kk_max_choose_label);
                        }
                    }else{
                        // Deselecting from the full list removes the equal item from the
                        // selection, whether it came from the intent or from an earlier tap.
                        keyedItem.selected = false;
                        if(chosenLabels!=null){
                            chosenLabels.remove(keyedItem);
                            update = true;
                        }
                    }
                    // All redraws and enabling the save button happen only when the selection
                    // actually changed. A tap rejected at the limit therefore leaves the UI
                    // untouched.
                    if(update){
                        defaultLabelLayout.updateLabel(keyedItem);
                        saveText.setTextColor(ContextCompat.getColor(SkillLabelActivity.this,R.color.kk_333333));
                        saveText.setClickable(true);
                        if(chosenLabels!=null){
                            labelNum.setText(getString(R.string.kk_select_lab_num,chosenLabels.size()+"/5"));
                            chooseLabelLayout.setContentLabels(chosenLabels);
                        }

                    }
                }
            }
        });
    }


    private void loadLabels(){
        // Chosen labels are drawn right away so they appear before the network result.
        if(chosenLabels!=null && chosenLabels.size()>0){
            chooseLabelLayout.setContentLabels(chosenLabels);
        }

        TaskRegistry.getInstance().submit(new ContextSnsRequest(
                this, new ResultCallback<LabelListParser>(){
            @Override
            public void onResult(LabelListParser parser) throws Exception{
                if(parser.isSuccess()){
                    if(defaultLabels==null)
                        defaultLabels = new ArrayList<>();

                    if(parser.getLabels()!=null){
                        // The list is replaced only when the parser returns one; a null list keeps
                        // the previous contents.
                        defaultLabels.clear();
                        defaultLabels.addAll(parser.getLabels());
                    }

                    // An empty result leaves the default layout unset. Otherwise server entries
                    // equal to a chosen label are flagged so they render as selected.
                    if(defaultLabels.size()>0){

                        if(chosenLabels!=null && chosenLabels.size()>0){
                            for(KeyedItem labelItem:defaultLabels){
                                if(chosenLabels.contains(labelItem)){
                                    labelItem.selected=true;
                                }
                            }
                        }

                        defaultLabelLayout.setContentLabels(defaultLabels);
                    }
                }
            }
        }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both lists are cleared and set to null. The null checks in the click handlers and the
        // request callback keep a late click or response from failing after this.
        if(chosenLabels!=null){
            chosenLabels.clear();
            chosenLabels=null;
        }
        if(defaultLabels!=null){
            defaultLabels.clear();
            defaultLabels=null;
        }
    }
}
