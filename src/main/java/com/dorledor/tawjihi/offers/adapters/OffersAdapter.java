/*
 * Binds each Offer to a row of item_offer. The image is shown only when the offer has one, and
 * each of the four tap targets gets a fresh listener that captures that row's offer. A tap on the
 * image opens it full screen in ImageActivity, and open hands the link to whatever app can view
 * it. Share sends the text and link through the system chooser, and save goes through
 * UtilityManager unless the student is a guest. The list passed in is read on every bind, so the
 * caller's later changes show once the adapter is notified.
 */
package com.dorledor.tawjihi.offers.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.activities.ImageActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.objects.Offer;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

/**
 * Rows of the offers list: image, text, and open, share and save for the offer's link.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferHolder> {

    /**
     * Used for loading images, reading strings and starting activities. The save action casts it
     * to FragmentActivity, so the adapter must be created with such an activity.
     */
    private Context context;
    private ArrayList<Offer> offers;

    public OffersAdapter(Context context, ArrayList<Offer> offers) {
        this.context = context;
        this.offers = offers;
    }

    @NonNull
    @Override
    public OfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to itself.
        return new OfferHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OfferHolder holder, int position) {
        final Offer offer = offers.get(position);
        // Visibility is set in both branches because holders are reused: a row that showed an
        // image must hide it again for an offer without one.
        if (Utility.isEmptyOrNull(offer.getImage()))
            holder.imageView.setVisibility(View.GONE);
        else {
            holder.imageView.setVisibility(View.VISIBLE);
            Utility.loadImageFitCenter(context, offer.getImage(), R.drawable.placeholder_image, holder.imageView);
        }
        holder.textView.setText(offer.getText());
        // Listeners are set on every bind so a reused holder acts on its current offer, not the
        // one it showed before.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("image", offer.getImage());
                context.startActivity(intent);
            }
        });
        holder.openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure, such as no app being able to view the link, is swallowed and the
                // tap does nothing.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getLink())));
                } catch (Exception ignore) {
                }
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                // With text "Hi" and link L the body passed on is "Hi\n\nL"; with null text it is
                // just L. Utility.getShareText then builds the final shared text from it.
                intent.putExtra(Intent.EXTRA_TEXT, Utility.getShareText(context, (offer.getText() == null ? "" : offer.getText() + "\n\n") + offer.getLink()));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
            }
        });
        holder.saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are asked to register instead, as with the other save actions.
                if (SharedPreferences.getInstance(context).getStudent().getType() != null) {
                    new AcademicStudentDialog(Enums.Screen.community).show(((FragmentActivity) context).getSupportFragmentManager(), null);
                    return;
                }
                UtilityManager.getInstance(context).save(context, offer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public static class OfferHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public LinearLayout openLayout, shareLayout, saveLayout;

        OfferHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
            openLayout = itemView.findViewById(R.id.openLayout);
            shareLayout = itemView.findViewById(R.id.shareLayout);
            saveLayout = itemView.findViewById(R.id.saveLayout);
        }
    }
}
