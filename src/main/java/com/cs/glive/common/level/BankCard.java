/*
 * Holds one bank card's account details without setters; instances are assembled by the nested
 * Builder, whose values the private constructor copies. fromJson reads snake_case keys from a
 * JSONObject and fills five of the seven fields, so accountHolder and bankBranch stay null for
 * cards parsed that way. Missing string keys become empty strings, and a missing default_card
 * becomes false.
 */
package com.cs.glive.common.level;

import org.json.JSONObject;

public class BankCard {

    private String cardId;
    private String accountHolder;
    private String bankAccount;
    private String bankName;
    private String bankBranch;
    private String bankCode;
    private boolean defaultCard;

    /**
     * Private, so outside code must obtain cards through Builder.build() or fromJson.
     */
    private BankCard() {
    }

    /**
     * Copies the builder's values at build time, so later setter calls on the same Builder do not
     * change this card.
     */
    private BankCard(Builder builder) {
        cardId = builder.cardId;
        accountHolder = builder.accountHolder;
        bankAccount = builder.bankAccount;
        bankName = builder.bankName;
        bankBranch = builder.bankBranch;
        bankCode = builder.bankCode;
        defaultCard = builder.defaultCard;
    }

    public String getCardId() {
        return cardId;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    /**
     * cardJson must be non-null; a null argument throws NullPointerException at the first
     * optString call.
     */
    public static BankCard fromJson(JSONObject cardJson) {
        String cardId = cardJson.optString("card_id");
        String bankAccount = cardJson.optString("bank_account");
        String bankName = cardJson.optString("bank_name");
        String bankCode = cardJson.optString("bank_code");
        // optBoolean also treats the string "true" in any case as true; an absent key or other
        // value gives false.
        boolean defaultCard = cardJson.optBoolean("default_card");

        BankCard card = new BankCard.Builder()
                            .setCardId(cardId)
                            .setBankAccount(bankAccount)
                            .setBankName(bankName)
                            .setBankCode(bankCode)
                            .setDefaultCard(defaultCard).build();

        return card;
    }

    /**
     * Mutable accumulator whose setters each return this for chaining; any field never set stays
     * null or false.
     */
    public static class Builder {

        private String cardId;
        private String accountHolder;
        private String bankAccount;
        private String bankName;
        private String bankBranch;
        private String bankCode;
        private boolean defaultCard;

        public Builder setCardId(String cardId) {
            this.cardId = cardId;
            return this;
        }

        public Builder setAccountHolder(String accountHolder) {
            this.accountHolder = accountHolder;
            return this;
        }

        public Builder setBankAccount(String bankAccount) {
            this.bankAccount = bankAccount;
            return this;
        }

        public Builder setBankName(String bankName) {
            this.bankName = bankName;
            return this;
        }

        public Builder setBankBranch(String bankBranch) {
            this.bankBranch = bankBranch;
            return this;
        }

        public Builder setBankCode(String bankCode) {
            this.bankCode = bankCode;
            return this;
        }

        public Builder setDefaultCard(boolean defaultCard) {
            this.defaultCard = defaultCard;
            return this;
        }

        /**
         * Can be called repeatedly; each call yields a new, independent BankCard from the
         * builder's current values.
         */
        public BankCard build() {
            return new BankCard(this);
        }
    }

}
