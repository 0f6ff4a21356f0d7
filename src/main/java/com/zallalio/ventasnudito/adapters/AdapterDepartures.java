/*
 * RecyclerView adapter that turns each Departures object into a cardview_departures card of
 * labelled text lines. Tapping a card opens a BottomSheetDialog whose own list shows, through
 * AdapterDetailsDepartures, the DetailsDepartures rows read from the default Realm whose salida
 * equals the card's number. The adapter keeps the list it was given rather than copying it, so a
 * caller that changes that list must notify the adapter. The stored Context builds the dialog, so
 * it must be an Activity context able to show windows.
 */
package com.zallalio.ventasnudito.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallalio.ventasnudito.R;
import com.zallalio.ventasnudito.models.Departures;
import com.zallalio.ventasnudito.models.DetailsDepartures;

import io.realm.Realm;

import java.util.List;

public class AdapterDepartures extends RecyclerView.Adapter<AdapterDepartures.DeparturesViewHolder>
{
    private Context context;
    /**
     * Backing list indexed directly by adapter position; getItemCount returns its size, so it must
     * not be null.
     */
    private List<Departures> listDepartures;

    public AdapterDepartures(Context context, List<Departures> listDepartures){
        this.context = context;
        this.listDepartures = listDepartures;
    }

    public class DeparturesViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtDeparture, txtSeller, txtRegisteredBy, txtDateRegister, txtStatus, txtListName;

        public DeparturesViewHolder(@NonNull View itemView)
        {
            super(itemView);
            txtDeparture = itemView.findViewById(R.id.txtDeparture);
            txtSeller = itemView.findViewById(R.id.txtSeller);
            txtRegisteredBy = itemView.findViewById(R.id.txtRegisteredBy);
            txtDateRegister = itemView.findViewById(R.id.txtDateRegister);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtListName = itemView.findViewById(R.id.txtListName);
        }
    }

    @NonNull
    @Override
    public DeparturesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself; passing
        // parent still applies the card's layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_departures, parent, false);
        return new DeparturesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DeparturesViewHolder holder, final int position) {
        Departures departures = listDepartures.get(position);

        holder.txtDeparture.setText("Salida: " + departures.getSalida());
        // String concatenation prints "null" for a missing field, for example "Vendedor: null",
        // instead of throwing.
        holder.txtSeller.setText("Vendedor: " + departures.getVendedor());
        holder.txtRegisteredBy.setText("Registrado por: " + departures.getRegistrado_por());
        holder.txtDateRegister.setText("Fecha de registro: " + departures.getFecha_registro());
        holder.txtStatus.setText("Estado actual: " + departures.getEstado_actual());
        holder.txtListName.setText("Lista: " + departures.getNombre_lista());

        //Al tocar la card se muestran los artículos de la Salida para editar sus cantidades
        holder.itemView.setOnClickListener(v -> showMenuBottomDetailsDepartures(departures.getSalida()));
    }

    @Override
    public int getItemCount() {
        return listDepartures.size();
    }

    public void showMenuBottomDetailsDepartures(int salida){
        // Built anew on each tap, so every sheet shows a fresh query; setCancelable true lets a
        // back press or outside touch dismiss it.
        BottomSheetDialog menuBottomSheet = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        menuBottomSheet.setContentView(R.layout.bottom_sheet_details_departures);
        menuBottomSheet.setCancelable(true);
        menuBottomSheet.show();

        TextView txtViewTitle = menuBottomSheet.findViewById(R.id.txtViewTitle);
        RecyclerView recyclerDetailsDepartures = menuBottomSheet.findViewById(R.id.recyclerDetailsDepartures);

        // The sheet's views exist once setContentView has run, so they are looked up on the
        // dialog; the title reads, for example, "Salida 12" for salida 12.
        txtViewTitle.setText("Salida " + salida);
        // A one-span grid lays the details out as a single vertical column.
        recyclerDetailsDepartures.setLayoutManager(new GridLayoutManager(context, 1));
        //Detalles de la Salida guardados de manera local (BD de Realm)
        recyclerDetailsDepartures.setAdapter(new AdapterDetailsDepartures(context,
                Realm.getDefaultInstance().where(DetailsDepartures.class).equalTo("salida", salida).findAll()));
    }
}
