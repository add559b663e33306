/*
 * Stand-in for JumpingBeans (not served): appends three dots to a TextView's text and makes them
 * jump one after another over the loop duration, until the view is detached.
 */
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.TextView;

public final class JumpingBeans {

    private final ValueAnimator animator;

    private JumpingBeans(final TextView textView, int loopDuration) {
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        final JumpingSpan[] dots = new JumpingSpan[3];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new JumpingSpan();
            text.append('.');
            text.setSpan(dots[i], text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);

        animator = ValueAnimator.ofFloat(0f, dots.length);
        animator.setDuration(loopDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float position = (Float) animation.getAnimatedValue();
                int jump = -Math.round(textView.getTextSize() / 3);
                for (int i = 0; i < dots.length; i++) {
                    dots[i].shift = (int) position == i ? jump : 0;
                }
                textView.invalidate();
            }
        });
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        animator.start();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public static class Builder {

        private final TextView textView;
        private int loopDuration = 1300;

        Builder(TextView textView) {
            this.textView = textView;
        }

        /**
         * In this stub the call does nothing and build always appends the three dots; in the
         * library, this call is what appends the jumping dots.
         */
        public Builder appendJumpingDots() {
            return this;
        }

        public Builder setLoopDuration(int loopDuration) {
            this.loopDuration = loopDuration;
            return this;
        }

        public JumpingBeans build() {
            return new JumpingBeans(textView, loopDuration);
        }
    }

    private static class JumpingSpan extends MetricAffectingSpan {

        int shift;

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.baselineShift += shift;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.baselineShift += shift;
        }
    }
}
