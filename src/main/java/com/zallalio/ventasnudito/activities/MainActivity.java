/*
 * Home screen: after inflating activity_main it gives two buttons click handlers, each starting
 * another screen with a bare Intent carrying no extras, one for SellerDeparturesActivity and one
 * for ClientActivity.
 */
package com.zallalio.ventasnudito.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.ventasnudito.R;
import com.zallalio.ventasnudito.activities.old.ClientActivity;

//Pantalla de inicio: abre las pantallas de Salidas de Vendedores y de Visita de Cliente
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, which finds no buttons until this layout exists.
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnSellerDepartures).setOnClickListener(v -> startActivity(new Intent(this, SellerDeparturesActivity.class)));
        //La Visita en curso se toma de las preferencias
        findViewById(R.id.btnClientVisit).setOnClickListener(v -> startActivity(new Intent(this, ClientActivity.class)));
    }
}
