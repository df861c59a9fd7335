/*
 * Help screen with two rows, FAQ and watch guide. Each row opens ActivityWebView with a page title
 * and a URL chosen from the default locale. The up arrow finishes the activity. Both handlers
 * check the same locales in the same order and differ only in title and page name.
 */
package com.tallavik.android.nabuutility.views.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ActivityWebView;

import java.util.Locale;

public class ActivityWatchHelp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_watch_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Binding runs after setContentView so the decor view already contains llFaq and llWatch.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.llFaq)
    public void onFAQClicked() {
        Intent intent = new Intent(this, ActivityWebView.class);
        intent.putExtra("PAGE_TITLE", getString(R.string.faq));
        String url;
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.SIMPLIFIED_CHINESE))
            url = "http://www.support.example/band/watch-faq-zh-cn";
        else if (locale.equals(Locale.TRADITIONAL_CHINESE))
            url = "http://www.support.example/band/watch-faq-zh-tw";
        else if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN))
            url = "http://www.support.example/band/watch-faq-jp";
        else if (locale.equals(Locale.KOREAN) || locale.equals(Locale.KOREA))
            url = "http://www.support.example/band/watch-faq-kr";
        else if (locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY))
            url = "http://www.support.example/band/watch-faq-it";
        else if (locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY))
            url = "http://www.support.example/band/watch-faq-de";
        else if (locale.equals(new Locale("es")) || locale.equals(new Locale("es", "ES")))
            url = "http://www.support.example/band/watch-faq-es";
        else if (locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE))
            url = "http://www.support.example/band/watch-faq-fr";
        else if (locale.equals(new Locale("th")) || locale.equals(new Locale("th", "TH")))
            url = "http://www.support.example/band/watch-faq-th";
        else if (locale.equals(new Locale("ru")) || locale.equals(new Locale("ru", "RU")))
            url = "http://www.support.example/band/watch-faq-ru";
        else
            url = "http://www.support.example/band/watch-faq-en";

        intent.putExtra("URL", url);

        startActivity(intent);
    }

    @OnClick(R.id.llWatch)
    public void onWatchClicked() {
        Intent intent = new Intent(this, ActivityWebView.class);
        intent.putExtra("PAGE_TITLE", getString(R.string.how_to_use_watch));
        String url;
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.SIMPLIFIED_CHINESE))
            url = "http://www.support.example/band/watch-guide-zh-cn";
        else if (locale.equals(Locale.TRADITIONAL_CHINESE))
            url = "http://www.support.example/band/watch-guide-zh-tw";
        else if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN))
            url = "http://www.support.example/band/watch-guide-jp";
        else if (locale.equals(Locale.KOREAN) || locale.equals(Locale.KOREA))
            url = "http://www.support.example/band/watch-guide-kr";
        else if (locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY))
            url = "http://www.support.example/band/watch-guide-it";
        else if (locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY))
            url = "http://www.support.example/band/watch-guide-de";
        else if (locale.equals(new Locale("es")) || locale.equals(new Locale("es", "ES")))
            url = "http://www.support.example/band/watch-guide-es";
        else if (locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE))
            url = "http://www.support.example/band/watch-guide-fr";
        else if (locale.equals(new Locale("th")) || locale.equals(new Locale("th", "TH")))
            url = "http://www.support.example/band/watch-guide-th";
        else if (locale.equals(new Locale("ru")) || locale.equals(new Locale("ru", "RU")))
            url = "http://www.support.example/band/watch-guide-ru";
        else
            url = "http://www.support.example/band/watch-guide-en";

        intent.putExtra("URL", url);

        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the up arrow enabled in onCreate; other items go to the superclass.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
