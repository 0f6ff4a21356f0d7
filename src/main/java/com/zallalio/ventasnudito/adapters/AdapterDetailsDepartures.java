/*
 * Shows departure detail rows in a RecyclerView, each with an article name and an editable amount.
 * Amounts live in a list kept parallel to the items and seeded from their quantities. Each edit
 * updates that list and passes the item's salida, clave_articulo and the new amount to
 * FunctionsApp.changeAmountDetailDeparture. Binding tags each amount field with its row position,
 * which is how the shared watcher knows which entry to change. Row clicks go to an optional
 * listener set through setOnClickListener.
 */
package com.zallalio.ventasnudito.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.ventasnudito.R;
import com.zallalio.ventasnudito.application.FunctionsApp;
import com.zallalio.ventasnudito.models.DetailsDepartures;

import java.util.ArrayList;
import java.util.List;

public class AdapterDetailsDepartures extends RecyclerView.Adapter<AdapterDetailsDepartures.ArticlesViewHolder> implements View.OnClickListener
{
    private Context context;
    private List<DetailsDepartures> listArticles;
    /**
     * Entry i holds the amount shown in row i of this adapter's listArticles.
     */
    private List<Integer> mEditTextValues = new ArrayList<>();
    private View.OnClickListener listener;

    public AdapterDetailsDepartures(Context context, List<DetailsDepartures> listArticles){
        this.context = context;
        this.listArticles = listArticles;

        // The amounts start as this list's quantities.
        for(int i = 0; i < listArticles.size(); i++){
            mEditTextValues.add(listArticles.get(i).getCantidad());
        }
    }

    public class ArticlesViewHolder extends RecyclerView.ViewHolder
    {
        FunctionsApp functionsApp;
        TextView txtArticle;
        EditText editTxtAmount;

        public ArticlesViewHolder(@NonNull View itemView)
        {
            super(itemView);
            functionsApp = new FunctionsApp(context);
            txtArticle = itemView.findViewById(R.id.txtArticle);
            editTxtAmount = itemView.findViewById(R.id.editTxtAmount);
            // The watcher is attached once per holder, but holders are recycled across rows, so it
            // finds its row through the field's current tag rather than a fixed position.
            editTxtAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The tag is null until the holder is first bound, so text changes before
                    // binding touch neither the list nor FunctionsApp.
                    if (editTxtAmount.getTag() != null) {
                        // Clearing the field stores and sends an amount of 0.
                        if (s.length() == 0) {
                            mEditTextValues.set((Integer) editTxtAmount.getTag(), 0);
                            functionsApp.changeAmountDetailDeparture(listArticles.get((Integer) editTxtAmount.getTag()).getSalida(), listArticles.get((Integer) editTxtAmount.getTag()).getClave_articulo(), 0);
                        } else if (s.length() > 9) {
                            // Only the first 9 digits are kept so the amount fits in an int
                            mEditTextValues.set((Integer) editTxtAmount.getTag(), Integer.valueOf(s.toString().substring(0,9)));
                            // For example, text 1234567890 stores and sends 123456789.
                            functionsApp.changeAmountDetailDeparture(listArticles.get((Integer) editTxtAmount.getTag()).getSalida(), listArticles.get((Integer) editTxtAmount.getTag()).getClave_articulo(), Integer.valueOf(s.toString().substring(0,9)));
                        } else {
                            mEditTextValues.set((Integer) editTxtAmount.getTag(), Integer.valueOf(s.toString()));
                            functionsApp.changeAmountDetailDeparture(listArticles.get((Integer) editTxtAmount.getTag()).getSalida(), listArticles.get((Integer) editTxtAmount.getTag()).getClave_articulo(), Integer.valueOf(s.toString()));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
    }

    @NonNull
    @Override
    public ArticlesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_details_departures ,parent,false);
        // Every row uses the adapter itself as its click listener, and onClick passes the click
        // on.
        view.setOnClickListener(this);
        return new ArticlesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ArticlesViewHolder holder, final int position) {
        holder.txtArticle.setText(listArticles.get(position).getNombre_articulo().trim());
        // With the whole amount selected on focus, typing replaces it instead of adding to it.
        holder.editTxtAmount.setSelectAllOnFocus(true);
        // The tag must be set before setText, because setText fires the watcher. It then writes
        // the stored value back to this same position and sends it to FunctionsApp.
        holder.editTxtAmount.setTag(position);
        // The field shows the list's amount rather than the item's quantity, so edits survive the
        // row being recycled and bound again.
        holder.editTxtAmount.setText(Integer.toString(mEditTextValues.get(position)));
    }

    @Override
    public int getItemCount() {
        return listArticles.size();
    }

    public void setOnClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }
    @Override
    public void onClick(View v)
    {
        // Clicks that arrive before a listener is set are ignored.
        if(listener != null)
        {
            listener.onClick(v);
        }
    }

}
