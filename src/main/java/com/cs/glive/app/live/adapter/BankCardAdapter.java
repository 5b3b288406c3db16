/*
 * Shows a list of bank cards in a RecyclerView and tracks which one is selected by card id. Each
 * row shows a background chosen by its position, the first and last four digits of the account,
 * the bank code and a check icon on the selected card. A row click records the card's id, reports
 * it to OnCardSelectListener and rebinds every row. selectCard records a matching id and reports
 * it, but does not rebind rows. The list is held by reference, and setCards replaces it without
 * refreshing the views.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.common.level.BankCard;
import com.cs.glive.view.RoundImageView;
import com.cs.glive.view.widget.LetterSpacingTextView;

import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BankCard> cards;
    /**
     * Id of the selected card, or null until a card is chosen. Binding compares each card's id
     * with it to show or hide the check icon.
     */
    private String selectedId;
    private OnCardSelectListener listener;

    public BankCardAdapter(Context context, List<BankCard> list, OnCardSelectListener listener) {
        this.context = context;
        this.cards = list;
        this.listener = listener;
    }

    /**
     * Swaps the backing list by reference. No notify call is made here, so the caller must refresh
     * the adapter before the new list appears.
     */
    public void setCards(List<BankCard> cards) {
        this.cards = cards;
    }

    /**
     * Sets selectedId only when some card's id equals cardId, so a null argument never matches.
     * The listener is told once and the loop ends at the first match. An unknown id leaves the
     * current selection unchanged. Rows are not rebound here.
     */
    public void selectCard(String cardId) {
        if (this.cards != null) {
            for (BankCard card : this.cards) {
                if (card.getCardId().equals(cardId)) {
                    this.selectedId = cardId;
                    if (this.listener != null) {
                        this.listener.onCardSelected(this.selectedId);
                        break;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(this.context).inflate(com.cs.glive.R.layout.item_bank_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry returns at once and leaves the holder as it was last bound.
        final BankCard card = (BankCard) this.cards.get(position);
        if (card == null) {
            return;
        }
        if (holder instanceof CardViewHolder) {
            CardViewHolder cardViewHolder = (CardViewHolder) holder;
            setCardBackground(cardViewHolder.cardBackground, position);
            // A new listener is attached on every bind. The click rebinds all rows so the check
            // icon moves from the old card to the new one. Nothing happens on a click when no
            // listener was given.
            cardViewHolder.cardBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BankCardAdapter.this.listener != null) {
                        BankCardAdapter.this.selectedId = card.getCardId();
                        BankCardAdapter.this.listener.onCardSelected(BankCardAdapter.this.selectedId);
                        BankCardAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            String bankAccount = card.getBankAccount();
            // Only the first and last four digits of the account are shown
            if (!TextUtils.isEmpty(bankAccount) && bankAccount.length() >= 4) {
                String cardNumberStart = bankAccount.substring(0, 4);
                // For "6222021234567890" this gives "6222" and "7890". A four-character account
                // shows the same digits twice. A shorter or empty account sets neither text.
                String cardNumberEnd = bankAccount.substring(bankAccount.length() - 4, bankAccount.length());
                cardViewHolder.cardNumberStart.setText(cardNumberStart);
                cardViewHolder.cardNumberEnd.setText(cardNumberEnd);
            }
            cardViewHolder.bankCode.setText(card.getBankCode());
            // 0 is View.VISIBLE and 8 is View.GONE, so only the row whose id equals selectedId
            // shows the icon.
            cardViewHolder.selectedIcon.setVisibility(card.getCardId().equals(this.selectedId) ? 0 : 8);
        }
    }

    @Override
    public int getItemCount() {
        return this.cards == null ? 0 : this.cards.size();
    }

    private void setCardBackground(RoundImageView background, int position) {
        int bgResId = 0;
        // Backgrounds cycle every three rows: position 0 uses card1, position 4 uses card2 (4 % 3
        // = 1) and position 5 uses card3.
        switch (position % 3) {
            case 0:
                bgResId = com.cs.glive.R.drawable.bg_bank_card1;
                break;
            case 1:
                bgResId = com.cs.glive.R.drawable.bg_bank_card2;
                break;
            case 2:
                bgResId = com.cs.glive.R.drawable.bg_bank_card3;
                break;
        }
        if (bgResId != 0) {
            background.setImageResource(bgResId);
        }
    }

    public interface OnCardSelectListener {
        void onCardSelected(String str);
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        RoundImageView cardBackground;
        LetterSpacingTextView cardNumberEnd;
        LetterSpacingTextView cardNumberStart;
        TextView bankCode;
        ImageView selectedIcon;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.cardBackground = (RoundImageView) itemView.findViewById(com.cs.glive.R.id.bg);
            this.cardNumberStart = (LetterSpacingTextView) itemView.findViewById(com.cs.glive.R.id.tv_card_number_start);
            this.cardNumberEnd = (LetterSpacingTextView) itemView.findViewById(com.cs.glive.R.id.tv_card_number_end);
            this.selectedIcon = (ImageView) itemView.findViewById(com.cs.glive.R.id.iv_selected);
            this.bankCode = (TextView) itemView.findViewById(com.cs.glive.R.id.tv_bank_code);
        }
    }
}
