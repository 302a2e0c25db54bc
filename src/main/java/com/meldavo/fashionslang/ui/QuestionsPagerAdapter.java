/*
 * Shows a quiz one page per question, with four answer variants as radio buttons. submitList
 * copies the questions in, and onBindViewHolder fills a page from them. A tap records the answer
 * by setting isUserSet on the Variant held in the button's tag. Because the adapter's list holds
 * those same Variant objects, the answer survives rebinding and reaches onFinish. initRadioButton
 * turns isUserSet and isAnswer into checked state and color. normalizeHTML renders question and
 * answer HTML with drawable images, bullet lists and bold links.
 */
package com.meldavo.fashionslang.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavo.fashionslang.R;
import com.meldavo.fashionslang.models.Question;
import com.meldavo.fashionslang.models.Variant;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class QuestionsPagerAdapter extends RecyclerView.Adapter<QuestionsPagerAdapter.PagerVH> {

    /**
     * Fired by the Next button: onFinish on the last page with the whole question list,
     * onNextPageClick otherwise with the index of the page to show.
     */
    public interface OnQuestionsClickListener {
        void onFinish(ArrayList<Question> questions);
        void onNextPageClick(int currentPage);
    }

    /**
     * Holds the same Question objects the caller passed, so isUserSet marks made here are visible
     * through the caller's references too.
     */
    private ArrayList<Question> questions = new ArrayList<>();
    /**
     * Used for colors and for resolving drawable names found in HTML.
     */
    private Context context;
    private OnQuestionsClickListener onQuestionsClickListener;

    public QuestionsPagerAdapter(Context context, OnQuestionsClickListener onQuestionsClickListener) {
        this.context = context;
        this.onQuestionsClickListener = onQuestionsClickListener;
    }

    /**
     * Replaces the contents rather than keeping the caller's list, so later changes to the
     * argument list do not add or remove pages.
     */
    public void submitList(ArrayList<Question> questions) {
        this.questions.clear();
        this.questions.addAll(questions);
    }

    @Override
    public PagerVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_layout,parent,false);
        return new PagerVH(view);
    }

    @Override
    public void onBindViewHolder(PagerVH holder, int position) {

        // Each question needs at least four variants: get(0) through get(3) throw
        // IndexOutOfBoundsException otherwise, and variants past the fourth are never shown.
        Question question = questions.get(position);
        // One listener serves all four buttons and finds the clicked variant through the view's
        // tag, so the tags set below must be in place before any click.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Variant)v.getTag()).isUserSet = true;
                // initRadioButton enables the button it styles, so the four setEnabled(false)
                // calls must follow it to lock the page after one answer.
                initRadioButton((RadioButton)v);
                holder.btn_next.setVisibility(View.VISIBLE);
                holder.rb_q1.setEnabled(false);
                holder.rb_q2.setEnabled(false);
                holder.rb_q3.setEnabled(false);
                holder.rb_q4.setEnabled(false);
            }
        };

        // The tag carries the Variant so initRadioButton and the click listener can read isUserSet
        // and isAnswer from the button alone.
        holder.rb_q1.setText(normalizeHTML(question.variants.get(0).description));
        holder.rb_q1.setTag(question.variants.get(0));
        holder.rb_q2.setText(normalizeHTML(question.variants.get(1).description));
        holder.rb_q2.setTag(question.variants.get(1));
        holder.rb_q3.setText(normalizeHTML(question.variants.get(2).description));
        holder.rb_q3.setTag(question.variants.get(2));
        holder.rb_q4.setText(normalizeHTML(question.variants.get(3).description));
        holder.rb_q4.setTag(question.variants.get(3));

        holder.rb_q1.setOnClickListener(clickListener);
        holder.rb_q2.setOnClickListener(clickListener);
        holder.rb_q3.setOnClickListener(clickListener);
        holder.rb_q4.setOnClickListener(clickListener);
        // A recycled holder may still show the previous page's check, so the group is cleared
        // before each button's state is rebuilt from its variant.
        holder.radioGroup.clearCheck();
        // Must run after setTag because initRadioButton reads the tag. It enables every button,
        // and the answered check below then decides whether they stay enabled.
        initRadioButton(holder.rb_q1);
        initRadioButton(holder.rb_q2);
        initRadioButton(holder.rb_q3);
        initRadioButton(holder.rb_q4);

        // For example, word "look" and question "what is it" give "look - what is it", which is
        // then parsed as HTML.
        final String format = "%s - %s";
        String tmp = String.format(format,question.word,question.question);
        holder.tv_question.setText(normalizeHTML(tmp));
        // One-based counter: position 2 of 10 questions gives "3 из 10".
        tmp = String.format("%s из %s",String.valueOf(position + 1),String.valueOf(getItemCount()));
        holder.tv_page_num.setText(tmp);
        // Next stays hidden until an answer is clicked. A page bound again after its answer keeps
        // Next shown and all four buttons locked.
        boolean answered = false;
        // A single variant with isUserSet is enough to count the page as answered.
        for (int i = 0; i < 4; i++) answered |= question.variants.get(i).isUserSet;
        holder.btn_next.setVisibility(answered ? View.VISIBLE : View.INVISIBLE);
        holder.rb_q1.setEnabled(!answered);
        holder.rb_q2.setEnabled(!answered);
        holder.rb_q3.setEnabled(!answered);
        holder.rb_q4.setEnabled(!answered);
        // The listener captures the position at bind time.
        holder.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onQuestionsClickListener != null) {
                    // With 10 questions, position 9 calls onFinish, while position 3 asks for page
                    // 4.
                    if (position + 1 == getItemCount())
                        onQuestionsClickListener.onFinish(questions);
                    else
                        onQuestionsClickListener
                                .onNextPageClick(position == getItemCount() ? getItemCount() : position + 1);
                }
            }
        });

    }

    /**
     * Always enables the button. An unset variant gets the default text color and is unchecked. A
     * set variant is checked and shown green when it is the answer, red otherwise. Callers that
     * need the button locked disable it afterwards.
     */
    private void initRadioButton(RadioButton radioButton){
        radioButton.setEnabled(true);
        Variant variant = (Variant)radioButton.getTag();
        if (!variant.isUserSet){
            radioButton.setTextColor(
                    ContextCompat.getColor(context,R.color.checkBoxText)
            );
            radioButton.setChecked(false);
        }else{
            radioButton.setChecked(true);
            if (!variant.isAnswer){
                radioButton.setTextColor(context.getResources().getColor(R.color.red));
            }else{
                radioButton.setTextColor(context.getResources().getColor(R.color.green));
            }
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Caches the page's views once per holder so binding does not search the view tree again.
     */
    class PagerVH extends RecyclerView.ViewHolder {

        TextView tv_page_num;
        TextView tv_question;
        RadioGroup radioGroup;
        RadioButton rb_q1,rb_q2,rb_q3,rb_q4;
        Button btn_next;

        PagerVH(View view) {
            super(view);
            this.tv_page_num = view.findViewById(R.id.tv_page_num);
            this.tv_question = view.findViewById(R.id.tv_question);
            this.radioGroup = view.findViewById(R.id.radioGroup);
            this.rb_q1 = view.findViewById(R.id.rb_q1);
            this.rb_q2 = view.findViewById(R.id.rb_q2);
            this.rb_q3 = view.findViewById(R.id.rb_q3);
            this.rb_q4 = view.findViewById(R.id.rb_q4);
            this.btn_next = view.findViewById(R.id.btn_next);
        }
    }

    /**
     * Parses HTML in legacy mode. For an img tag, source is looked up as a drawable name in the
     * app package and sized to its intrinsic dimensions. If no such drawable exists, getIdentifier
     * yields 0, getDrawable throws NotFoundException, and the caught exception leaves the image
     * null. A closing ul adds a line break, and each opening li starts a new line with a tab and a
     * bullet.
     */
    private Spannable normalizeHTML(String text){
        Spannable spannable = (Spannable)HtmlCompat
                .fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY,new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {

                        Drawable drawable = null;
                        int id = 0;
                        try {
                            id = context.getResources().getIdentifier(source, "drawable", "com.meldavo.fashionslang");
                            drawable = context.getResources().getDrawable(id);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        } catch (Resources.NotFoundException | NumberFormatException e) {
                        }
                        return drawable;
                    }
                } ,
                        new Html.TagHandler() {
                            @Override
                            public void handleTag(boolean opening, String tag, Editable output,
                                                  XMLReader xmlReader) {
                                if (tag.equals("ul") && !opening) output.append("\n");
                                if (tag.equals("li") && opening) output.append("\n\t\u2022 ");

                            }
                        });
        // Link spans are collected before any new span is added, so the loop only walks the
        // original links.
        Object[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        // links are shown bold instead of underlined
        for(Object span : spans)
        {
            // The URLSpan stays in place, so the link still responds. The added span covers the
            // same range and turns off the underline in favor of fake bold.
            spannable.setSpan(new UnderlineSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setFakeBoldText(true);
                }
            }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
        }

        return spannable;
    }
}
