/*
 * Adapter that lists VisitsMovements rows as an article name plus a piece count, one adapter class
 * serving three movement kinds. The type string given to the constructor picks which of the three
 * counters every row shows, so the same list can be displayed once per kind.
 */
package com.zallalio.ventasnudito.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.ventasnudito.R;
import com.zallalio.ventasnudito.models.VisitsMovements;

import java.util.List;

public class AdapterMovementsArticles extends RecyclerView.Adapter<AdapterMovementsArticles.MovementsViewHolder>
{
    private Context context;
    private List<VisitsMovements> listMovements;
    /**
     * Compared by a String switch, so null here throws NullPointerException on the first bind; any
     * text other than "devolutions" or "changes" shows the apartado pieces.
     */
    private String type; //"devolutions", "changes" o "separated"

    public AdapterMovementsArticles(Context context, List<VisitsMovements> listMovements, String type){
        this.context = context;
        this.listMovements = listMovements;
        this.type = type;
    }

    public class MovementsViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtArticle, txtPieces;

        public MovementsViewHolder(@NonNull View itemView)
        {
            super(itemView);
            txtArticle = itemView.findViewById(R.id.txtArticle);
            txtPieces = itemView.findViewById(R.id.txtPieces);
        }
    }

    @NonNull
    @Override
    public MovementsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated without attaching, since RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_movements_articles, parent, false);
        return new MovementsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MovementsViewHolder holder, final int position) {
        VisitsMovements movements = listMovements.get(position);
        int pieces;
        //Piezas del tipo de movimiento mostrado
        switch (type) {
            case "devolutions":
                pieces = movements.getPiezas_devolucion();
                break;
            case "changes":
                pieces = movements.getPiezas_cambio();
                break;
            default:
                pieces = movements.getPiezas_apartado();
                break;
        }
        // Leading and trailing spaces are trimmed from the stored name; a row with 5 pieces reads
        // "5 pzas".
        holder.txtArticle.setText(movements.getNombre_articulo().trim());
        holder.txtPieces.setText(pieces + " pzas");
    }

    @Override
    public int getItemCount() {
        return listMovements.size();
    }
}
