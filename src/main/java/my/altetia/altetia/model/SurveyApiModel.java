/*
 * Survey response model: a status record (back URL, module, flags, message, QR code) holds one
 * SurveyItemDetails, which holds SurveyQuestion entries, and each question holds SurveyOption
 * choices. The details, question and option getters create and keep empty containers instead of
 * returning null, so callers can walk down the tree without null checks. Question setters record
 * comment and rating answers on the same objects the caller read.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class SurveyApiModel {
    private String backUrl;
    private String currentModule;
    private SurveyItemDetails item_details;
    private boolean flag;
    private boolean isHotel;
    /**
     * isMatch has a getter but no setter, so only reflective field filling moves it off its false
     * default.
     */
    private boolean isMatch;
    private String message;
    private String qrCode;

    public String getBackUrl() {
        return backUrl;
    }

    public String getCurrentModule() {
        return currentModule;
    }

    /**
     * Creates and stores an empty SurveyItemDetails when none is set, so repeated calls return the
     * same instance and edits made through it stay on this model.
     */
    public SurveyItemDetails getItem_details() {
        if (item_details == null)
            item_details = new SurveyItemDetails();
        return item_details;
    }

    public String getMessage() {
        return message;
    }

    public String getQrCode() {
        return qrCode;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public void setCurrentModule(String currentModule) {
        this.currentModule = currentModule;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setHotel(boolean hotel) {
        isHotel = hotel;
    }

    public void setItem_details(SurveyItemDetails item_details) {
        this.item_details = item_details;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing SurveyApiModel;
     * getItem_details supplies that outer instance implicitly.
     */
    public class SurveyItemDetails {
        private int id;
        private String description;
        private String image;
        private String module;
        private String name;
        private List<SurveyQuestion> questions;
        private String url;

        /**
         * Also non-static, so it needs an enclosing SurveyItemDetails. It carries the question
         * text and options together with the mutable answer fields comment, commentText and
         * rating.
         */
        public class SurveyQuestion {
            private String commentText;
            private int id;
            private List<SurveyOption> options;
            private String question;
            private boolean comment;
            /**
             * Defaults to 0.0 when never set, which looks the same as an explicit zero rating.
             */
            private float rating;

            public String getCommentText() {
                return commentText;
            }

            public int getId() {
                return id;
            }

            public List<SurveyOption> getOptions() {
                // Lazily replaces a null list with an empty ArrayList and keeps it, so options
                // added to the returned list stay attached to this question.
                if (options == null)
                    options = new ArrayList<>();
                return options;
            }

            public String getQuestion() {
                return question;
            }

            public float getRating() {
                return rating;
            }

            public boolean isComment() {
                return comment;
            }

            public void setComment(boolean comment) {
                this.comment = comment;
            }

            public void setCommentText(String commentText) {
                this.commentText = commentText;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setOptions(List<SurveyOption> options) {
                this.options = options;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public void setRating(float rating) {
                this.rating = rating;
            }

            /**
             * Third nesting level; it needs an enclosing SurveyQuestion instance and holds only an
             * id and a name.
             */
            public class SurveyOption {
                private int id;
                private String name;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getModule() {
            return module;
        }

        public String getName() {
            return name;
        }

        public List<SurveyQuestion> getQuestions() {
            // Same lazy-empty pattern as getOptions: a null list becomes a stored empty list, so a
            // survey with no questions iterates zero times.
            if (questions == null)
                questions = new ArrayList<>();
            return questions;
        }

        public String getUrl() {
            // Maps a missing url to the empty string without storing it, unlike the list getters,
            // so the field itself stays null.
            return url == null ? "" : url;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setQuestions(List<SurveyQuestion> questions) {
            this.questions = questions;
        }
    }
}
