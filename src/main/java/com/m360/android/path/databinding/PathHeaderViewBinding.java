/*
 * Holds typed references to the twenty child views of the path_header_view layout and its
 * ConstraintLayout root. These are text labels, images, buttons, a progress bar, a session box, a
 * download view and a rich text view. Either inflate overload builds the layout and hands it to
 * bind. bind looks up each required child by id and throws if any is absent, so a constructed
 * binding never holds a null child reference. Callers may also inflate the tree themselves and
 * call bind directly; the final fields then point into that one tree for the binding's lifetime.
 */
package com.m360.android.path.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.m360.android.offline.ui.DownloadView;
import com.m360.android.path.R;
import com.m360.android.richtext.RichTextView;

public final class PathHeaderViewBinding implements ViewBinding {
    /**
     * bind casts the passed view to ConstraintLayout only after every child lookup succeeds, so a
     * layout with another root type throws ClassCastException at that point.
     */
    private final ConstraintLayout rootView;

    public final TextView authorNameView;

    public final ImageView backButton;

    public final ConstraintLayout buttonsContainer;

    public final Button cancelRegistrationRequestButton;

    /**
     * The view found under this id must be a DownloadView or a subclass, or the cast in bind
     * throws ClassCastException.
     */
    public final DownloadView downloadView;

    public final Button languageView;

    /**
     * Typed as ProgressBar, unlike the Button fields around it, so the view under this id must be
     * a ProgressBar for the cast in bind to succeed.
     */
    public final ProgressBar loadingButton;

    public final Button nextButton;

    public final ImageView pathImageOverlay;

    public final ImageView pathImageView;

    public final ImageView pathLibraryImageView;

    public final TextView pathNameView;

    public final Button registerButton;

    public final Button requestEnrollmentButton;

    /**
     * The view under this id must be a RichTextView, or the cast in bind fails.
     */
    public final RichTextView richTextView;

    public final LinearLayout sessionBox;

    public final TextView sessionEndedLabel;

    public final TextView sessionPeriodLabel;

    public final TextView sessionTitleLabel;

    public final Button sessionWithdrawButton;

    /**
     * Only bind calls this private constructor, and only after every lookup has returned a
     * non-null view; the arguments arrive in field order.
     */
    private PathHeaderViewBinding(ConstraintLayout rootView, TextView authorNameView, ImageView backButton,
            ConstraintLayout buttonsContainer, Button cancelRegistrationRequestButton, DownloadView downloadView,
            Button languageView, ProgressBar loadingButton, Button nextButton, ImageView pathImageOverlay,
            ImageView pathImageView, ImageView pathLibraryImageView, TextView pathNameView, Button registerButton,
            Button requestEnrollmentButton, RichTextView richTextView, LinearLayout sessionBox,
            TextView sessionEndedLabel, TextView sessionPeriodLabel, TextView sessionTitleLabel,
            Button sessionWithdrawButton) {
        this.rootView = rootView;
        this.authorNameView = authorNameView;
        this.backButton = backButton;
        this.buttonsContainer = buttonsContainer;
        this.cancelRegistrationRequestButton = cancelRegistrationRequestButton;
        this.downloadView = downloadView;
        this.languageView = languageView;
        this.loadingButton = loadingButton;
        this.nextButton = nextButton;
        this.pathImageOverlay = pathImageOverlay;
        this.pathImageView = pathImageView;
        this.pathLibraryImageView = pathLibraryImageView;
        this.pathNameView = pathNameView;
        this.registerButton = registerButton;
        this.requestEnrollmentButton = requestEnrollmentButton;
        this.richTextView = richTextView;
        this.sessionBox = sessionBox;
        this.sessionEndedLabel = sessionEndedLabel;
        this.sessionPeriodLabel = sessionPeriodLabel;
        this.sessionTitleLabel = sessionTitleLabel;
        this.sessionWithdrawButton = sessionWithdrawButton;
    }

    /**
     * Returns the same ConstraintLayout that was passed to bind; callers attach it to a parent
     * themselves when they inflated without attaching.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's XML layout params are not resolved against any
     * container and nothing is attached; the caller must add getRoot() to a hierarchy.
     */
    public static PathHeaderViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PathHeaderViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always passes false so the inflater returns the layout root rather than the parent. The
        // parent, when given, still supplies layout params, and attaching is done just below when
        // requested.
        View root = inflater.inflate(R.layout.path_header_view, parent, false);
        // Attaching needs a non-null parent; with parent null and attachToParent true, this call
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup result is cast to its declared field type, so a view with a matching id but a
     * different class throws ClassCastException rather than the missing-view error below.
     */
    public static PathHeaderViewBinding bind(View rootView) {
        // Always holds the id of the most recent lookup, so when a check fails it names the first
        // view that was not found.
        int id;
        // A failed null check falls out through the enclosing ifs to the end of this labeled block
        // and reaches the error below. Only full success returns from inside.
        missingId: {
            id = R.id.authorNameView;
            // ViewBindings.findChildViewById searches rootView's children and their descendants.
            // It returns null when no view carries the id, or when rootView is not a ViewGroup.
            TextView authorNameView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (authorNameView != null) {
                // Lookups run in field order. If both languageView and sessionBox are absent, for
                // example, id stops at R.id.languageView, and only that name is reported.
                id = R.id.backButton;
                ImageView backButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (backButton != null) {
                    id = R.id.buttonsContainer;
                    ConstraintLayout buttonsContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (buttonsContainer != null) {
                        id = R.id.cancelRegistrationRequestButton;
                        Button cancelRegistrationRequestButton = (Button) ViewBindings.findChildViewById(rootView, id);
                        if (cancelRegistrationRequestButton != null) {
                            id = R.id.downloadView;
                            DownloadView downloadView = (DownloadView) ViewBindings.findChildViewById(rootView, id);
                            if (downloadView != null) {
                                id = R.id.languageView;
                                Button languageView = (Button) ViewBindings.findChildViewById(rootView, id);
                                if (languageView != null) {
                                    id = R.id.loadingButton;
                                    ProgressBar loadingButton = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                    if (loadingButton != null) {
                                        id = R.id.nextButton;
                                        Button nextButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                        if (nextButton != null) {
                                            id = R.id.pathImageOverlay;
                                            ImageView pathImageOverlay = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                            if (pathImageOverlay != null) {
                                                id = R.id.pathImageView;
                                                ImageView pathImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                if (pathImageView != null) {
                                                    id = R.id.pathLibraryImageView;
                                                    ImageView pathLibraryImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                    if (pathLibraryImageView != null) {
                                                        id = R.id.pathNameView;
                                                        TextView pathNameView = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (pathNameView != null) {
                                                            id = R.id.registerButton;
                                                            Button registerButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                                            if (registerButton != null) {
                                                                id = R.id.requestEnrollmentButton;
                                                                Button requestEnrollmentButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                                                if (requestEnrollmentButton != null) {
                                                                    id = R.id.richTextView;
                                                                    RichTextView richTextView = (RichTextView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (richTextView != null) {
                                                                        id = R.id.sessionBox;
                                                                        LinearLayout sessionBox = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                        if (sessionBox != null) {
                                                                            id = R.id.sessionEndedLabel;
                                                                            TextView sessionEndedLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (sessionEndedLabel != null) {
                                                                                id = R.id.sessionPeriodLabel;
                                                                                TextView sessionPeriodLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                if (sessionPeriodLabel != null) {
                                                                                    id = R.id.sessionTitleLabel;
                                                                                    TextView sessionTitleLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (sessionTitleLabel != null) {
                                                                                        id = R.id.sessionWithdrawButton;
                                                                                        Button sessionWithdrawButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                                                                        if (sessionWithdrawButton != null) {
                                                                                            // Reached only when all twenty lookups succeeded.
                                                                                            // The root cast happens here, so a wrong root type
                                                                                            // is detected only after the children were found.
                                                                                            return new PathHeaderViewBinding(
                                                                                                    (ConstraintLayout) rootView,
                                                                                                    authorNameView,
                                                                                                    backButton,
                                                                                                    buttonsContainer,
                                                                                                    cancelRegistrationRequestButton,
                                                                                                    downloadView,
                                                                                                    languageView,
                                                                                                    loadingButton,
                                                                                                    nextButton,
                                                                                                    pathImageOverlay,
                                                                                                    pathImageView,
                                                                                                    pathLibraryImageView,
                                                                                                    pathNameView,
                                                                                                    registerButton,
                                                                                                    requestEnrollmentButton,
                                                                                                    richTextView,
                                                                                                    sessionBox,
                                                                                                    sessionEndedLabel,
                                                                                                    sessionPeriodLabel,
                                                                                                    sessionTitleLabel,
                                                                                                    sessionWithdrawButton);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the leftover id into its full resource name of the form
        // package:type/entry, so the message names the missing view rather than showing a bare
        // integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here instead of returning null means callers get either a fully populated
        // binding or this error naming the first absent id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
