package com.tallavia.emdadkeshavarz.CustomViews.verticalintrolibrary;

/**
 * One page of a VerticalIntro: a background colour and an image (both resource ids), a title and a
 * text. Made with the Builder.
 */
public class VerticalIntroItem {
    private final int backgroundColor;
    private final int image;
    private final String title;
    private final String text;

    private VerticalIntroItem(Builder builder) {
        backgroundColor = builder.backgroundColor;
        image = builder.image;
        title = builder.title;
        text = builder.text;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    int getImage() {
        return image;
    }

    String getTitle() {
        return title;
    }

    String getText() {
        return text;
    }

    public static class Builder {
        private int backgroundColor;
        private int image;
        private String title = "";
        private String text = "";

        /**
         * A colour resource id.
         */
        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * A drawable resource id.
         */
        public Builder image(int image) {
            this.image = image;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public VerticalIntroItem build() {
            return new VerticalIntroItem(this);
        }
    }
}
