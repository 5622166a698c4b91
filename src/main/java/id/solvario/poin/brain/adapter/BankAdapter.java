/*
 * Lists saved bank accounts in a RecyclerView inside a popup dialog and lets the user pick or
 * delete one. bankHistoryPopUp stores three EditTexts, the context and the dialog on the instance
 * it is called on. Tapping a row copies its number, name and bank into those EditTexts and closes
 * the dialog. The delete button removes the account through BankHelper before dropping the row.
 * Row listeners read those fields from the adapter that bound them, so they find them set only
 * when bankHistoryPopUp was called on that same adapter before any tap.
 */
package id.solvario.poin.brain.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.solvario.poin.R;
import id.solvario.poin.brain.db.BankHelper;
import id.solvario.poin.model.Bank;

import java.util.ArrayList;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {
    /**
     * Owned by the adapter: setListBank copies entries into it rather than keeping the caller's
     * list, and getListBank returns this same list, so changes made through that reference skip
     * the notify calls.
     */
    private ArrayList<Bank> listBank = new ArrayList<>();
    private Activity activity;
    /**
     * Form fields filled from a tapped row; they stay null until bankHistoryPopUp sets them.
     */
    private EditText edtName, edtNumber, edtBank;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private Context context;

    private ImageButton btnDeleteGlobal;


    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bank, viewGroup, false);
        return new BankViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {
        holder.tvNumber.setText(listBank.get(position).getAccountNumber());
        holder.tvName.setText(listBank.get(position).getAccountName());
        holder.tvBank.setText(listBank.get(position).getAccountBank());

        // Reads the row through the position captured when this row was bound.
        holder.layoutBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtNumber.setText(listBank.get(position).getAccountNumber());
                edtName.setText(listBank.get(position).getAccountName());
                edtBank.setText(listBank.get(position).getAccountBank());
                dialog.dismiss();
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the stored account by its id turned into a string. Only a positive
                // result from deleteById drops the row, and the index to drop is read from the
                // holder at tap time.
                BankHelper bankHelper = BankHelper.getInstance(context);
                bankHelper.open();
                long result = bankHelper.deleteById(String.valueOf(listBank.get(position).getId()));
                if (result > 0){
                    removeItem(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listBank.size();
    }

    public BankAdapter(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<Bank> getListBank() {
        return listBank;
    }

    /**
     * An empty incoming list skips the clear, so the current rows stay: with three rows shown,
     * passing an empty list still leaves three.
     */
    public void setListBank(ArrayList<Bank> listBank) {
        if (listBank.size() > 0) {
            this.listBank.clear();
        }
        this.listBank.addAll(listBank);
        notifyDataSetChanged();
    }

    public void addItem(Bank bank) {
        this.listBank.add(bank);
        notifyItemInserted(this.listBank.size() - 1);
    }

    public void updateItem(int position, Bank bank) {
        this.listBank.set(position, bank);
        notifyItemChanged(position, bank);
    }

    public void removeItem(int position) {
        this.listBank.remove(position);
        notifyItemRemoved(position);
        // Rebinds rows from the removed index onward so their click listeners capture their new
        // positions; removing index 1 of four leaves rows 1 and 2 to be rebound.
        notifyItemRangeChanged(position, this.listBank.size());
    }

    class BankViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNumber, tvName, tvBank;
        final ConstraintLayout layoutBank;
        final ImageButton btnDelete;

        BankViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.txt_account_name);
            tvNumber = itemView.findViewById(R.id.txt_account_number);
            tvBank = itemView.findViewById(R.id.txt_account_bank);
            layoutBank = itemView.findViewById(R.id.layout_bank);
            btnDelete = itemView.findViewById(R.id.btn_delete_item);
            btnDeleteGlobal = btnDelete;
        }
    }

    /**
     * Inflates the popup and stores the form fields and context that row listeners need. It
     * attaches the given adapter to the popup's list and keeps the dialog so a row tap can dismiss
     * it.
     */
    public void bankHistoryPopUp(Context context, BankAdapter adapter, EditText edtName, EditText edtNumber, EditText edtBank) {
        dialogBuilder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.bank_pop_up, null);
        this.edtNumber = edtNumber;
        this.edtName = edtName;
        this.edtBank = edtBank;
        this.context = context;

        TextView txtEmpty = view.findViewById(R.id.txt_no_data_bank);
        // The empty-state text is only switched on here; with items its visibility is left as the
        // layout sets it.
        if (adapter.getItemCount() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_bank);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        // Only the inflated layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
