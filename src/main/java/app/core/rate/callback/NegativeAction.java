package app.core.rate.callback;

/**
 * What the rating dialog does for a rating below its threshold (RatingDialog.Builder).
 */
public interface NegativeAction {
}
