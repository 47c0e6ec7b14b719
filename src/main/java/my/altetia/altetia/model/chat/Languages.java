package my.altetia.altetia.model.chat;

/**
 * A translation language of the chat: its code, its name, and whether it is the chosen one.
 */
public class Languages {
    private String language;
    private String name;
    private boolean chosen;

    public Languages(String language, String name, boolean chosen) {
        this.language = language;
        this.name = name;
        this.chosen = chosen;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
