/*
 * Serves as a base type and a namespace. It nests the notification type enum and the payload class
 * for due spaced repetition training, which extends it.
 */
package com.fenteria.backend.domain;

public class UserNotificationData {
    public enum UserNotificationType {
        SR_TRAIN_DUE
    }

    public static class SRDueNotificationData extends UserNotificationData {
        private String cardId;
        private String bookId;

        public String getBookId() {
            return bookId;
        }

        public String getCardId() {
            return cardId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        /**
         * Prints only cardId; bookId is left out.
         */
        @Override
        public String toString() {
            return "SRDueNotificationData{" +
                    "cardId='" + cardId + '\'' +
                    '}';
        }
    }
}
