/*
 * Stand-in: the "Pedido" screen belongs to the larger program and is not in this commit.
 * The smallest declared Activity, with its title, so the screens that open it run.
 */
package com.zallalio.ventasnudito.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by FunctionsApp.goArticlesOrdersActivity without extras; onCreate calls super first, as
 * Android requires, then sets only the window title and inflates no layout.
 */
public class ArticlesOrdersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pedido");
    }
}
