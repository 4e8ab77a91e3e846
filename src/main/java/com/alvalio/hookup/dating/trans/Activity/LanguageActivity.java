/*
 * Lets the user pick one of six app languages and remembers the choice. On open, initView reads
 * the code stored under "lang_key" and marks the matching row. On a tap, onClick marks the tapped
 * row and resets the other five, then setLocal saves the new code and restarts the app from its
 * launch activity. Each language is a triple of clickable row, label and check icon, and setCheck
 * or setNor always styles the label and icon together.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView title;
    /**
     * Check icons, one per language, each paired with the label that has the same prefix.
     */
    private ImageView  en_sel,fr_sel,de_sel,it_sel,pt_sel,es_sel;
    /**
     * Clickable row containers; onClick switches on their ids.
     */
    private View en,fr,de,it,pt,es;
    private TextView tv_en,tv_fr,tv_de,tv_it,tv_pt,tv_es;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_lang);

        // Pads the root layout by the system bar insets, because edge-to-edge drawing otherwise
        // lets content run under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_language), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initView();

    }

    private void initView(){
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);

        en = findViewById(R.id.en);
        fr = findViewById(R.id.fr);
        de = findViewById(R.id.de);
        it = findViewById(R.id.it);
        pt = findViewById(R.id.pt);
        es = findViewById(R.id.es);

        tv_en = findViewById(R.id.tv_en);
        tv_fr = findViewById(R.id.tv_fr);
        tv_de = findViewById(R.id.tv_de);
        tv_it = findViewById(R.id.tv_it);
        tv_pt = findViewById(R.id.tv_pt);
        tv_es = findViewById(R.id.tv_es);

        en_sel = findViewById(R.id.en_sel);
        fr_sel = findViewById(R.id.fr_sel);
        de_sel = findViewById(R.id.de_sel);
        it_sel = findViewById(R.id.it_sel);
        pt_sel = findViewById(R.id.pt_sel);
        es_sel = findViewById(R.id.es_sel);

        // Only the saved language is marked here; the other rows keep their layout styling. An
        // empty value, meaning nothing has been chosen yet, is shown as English. An unknown code
        // marks no row.
        switch (PreferenceUtil.getSharedPreference("lang_key")){
            case "en":
            case "":
                setCheck(tv_en,en_sel);
                break;
            case "fr":
                setCheck(tv_fr,fr_sel);
                break;
            case "de":
                setCheck(tv_de,de_sel);
                break;
            case "it":
                setCheck(tv_it,it_sel);
                break;
            case "pt":
                setCheck(tv_pt,pt_sel);
                break;
            case "es":
                setCheck(tv_es,es_sel);
                break;
            default:break;
        }

        title.setText(getResources().getString(R.string.lang));
        back.setOnClickListener(this);
        en.setOnClickListener(this);
        fr.setOnClickListener(this);
        de.setOnClickListener(this);
        it.setOnClickListener(this);
        pt.setOnClickListener(this);
        es.setOnClickListener(this);
    }

    /**
     * Writes the code before relaunching, so the preference is already saved when the new task
     * starts. NEW_TASK together with CLEAR_TASK clears every activity of the current task, so no
     * screen built under the old language is kept.
     */
    private void setLocal(String lang){
        PreferenceUtil.putSharedPreference("lang_key",lang);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Unselected style: default text colour and the empty check icon.
     */
    private void setNor(TextView textView,ImageView imageView) {
        textView.setTextColor(getResources().getColor(R.color.text_color));
        imageView.setImageResource(R.mipmap.normal_c);
    }

    /**
     * Selected style: green text and the filled check icon.
     */
    private void setCheck(TextView textView,ImageView imageView){
        textView.setTextColor(getResources().getColor(R.color.green));
        imageView.setImageResource(R.mipmap.check_c);
    }

    @Override
    public void onClick(View v) {
        // Each language case restyles all six rows, one checked and five reset, because the row
        // checked before the tap is not tracked; setLocal then restarts the app.
        switch (v.getId()){
            case R.id.back:
                StartUtil.Finish(this);
                break;
            case R.id.en:
                setCheck(tv_en,en_sel);
                setNor(tv_fr,fr_sel);
                setNor(tv_de,de_sel);
                setNor(tv_it,it_sel);
                setNor(tv_pt,pt_sel);
                setNor(tv_es,es_sel);
                setLocal("en");
                break;
            case R.id.fr:
                setNor(tv_en,en_sel);
                setCheck(tv_fr,fr_sel);
                setNor(tv_de,de_sel);
                setNor(tv_it,it_sel);
                setNor(tv_pt,pt_sel);
                setNor(tv_es,es_sel);
                setLocal("fr");
                break;
            case R.id.de:
                setNor(tv_en,en_sel);
                setNor(tv_fr,fr_sel);
                setCheck(tv_de,de_sel);
                setNor(tv_it,it_sel);
                setNor(tv_pt,pt_sel);
                setNor(tv_es,es_sel);
                setLocal("de");
                break;
            case R.id.it:
                setNor(tv_en,en_sel);
                setNor(tv_fr,fr_sel);
                setNor(tv_de,de_sel);
                setCheck(tv_it,it_sel);
                setNor(tv_pt,pt_sel);
                setNor(tv_es,es_sel);
                setLocal("it");
                break;
            case R.id.pt:
                setNor(tv_en,en_sel);
                setNor(tv_fr,fr_sel);
                setNor(tv_de,de_sel);
                setNor(tv_it,it_sel);
                setCheck(tv_pt,pt_sel);
                setNor(tv_es,es_sel);
                setLocal("pt");
                break;
            case R.id.es:
                setNor(tv_en,en_sel);
                setNor(tv_fr,fr_sel);
                setNor(tv_de,de_sel);
                setNor(tv_it,it_sel);
                setNor(tv_pt,pt_sel);
                setCheck(tv_es,es_sel);
                setLocal("es");
                break;
        }
    }
}
