/*
 * Lists every player page as a tappable title in a RecyclerView and starts the matching activity
 * on a tap. PAGES and TITLES are parallel arrays: entry i of TITLES labels the class at entry i of
 * PAGES. The adapter takes its row count from PAGES alone, so both arrays must keep the same
 * length and order. If TITLES were shorter, binding a row would throw
 * ArrayIndexOutOfBoundsException.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: the ten player pages in a grid; a tap opens the page.
 */
public class DashboardActivity extends Activity {

    /**
     * The order here is the order of the rows. Adding a page means adding its title at the same
     * index in TITLES.
     */
    static final Class<?>[] PAGES = {
            Audioplayer_1589549394_01b2e1ba40.class, Audioplayer_1589549422_bad859550c.class,
            Audioplayer_1589549437_0b2880f923.class, Audioplayer_1589549456_27ad6e038a.class,
            Audioplayer_1589549478_4122a50a0e.class, Audioplayer_1589549571_23625d751b.class,
            Audioplayer_1589549586_ad1cba7627.class, Audioplayer_1589549613_c328d3959e.class,
            Audioplayer_1589549627_6ce10c34ef.class, Audioplayer_1589664124_13c739864f.class};
    /**
     * String resource ids, read by index in onBindViewHolder.
     */
    static final int[] TITLES = {
            R.string.audioplayer_1589549394_01b2e1ba40_title, R.string.audioplayer_1589549422_bad859550c_title,
            R.string.audioplayer_1589549437_0b2880f923_title, R.string.audioplayer_1589549456_27ad6e038a_title,
            R.string.audioplayer_1589549478_4122a50a0e_title, R.string.audioplayer_1589549571_23625d751b_title,
            R.string.audioplayer_1589549586_ad1cba7627_title, R.string.audioplayer_1589549613_c328d3959e_title,
            R.string.audioplayer_1589549627_6ce10c34ef_title, R.string.audioplayer_1589664124_13c739864f_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        RecyclerView pages = findViewById(R.id.pages);
        // The layout manager receives this activity and the number 2.
        pages.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        pages.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The platform layout simple_list_item_1 has a TextView as its root, which is why
                // onBindViewHolder casts itemView to TextView. attachToRoot is false because
                // RecyclerView attaches the view itself. The empty anonymous subclass exists
                // because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(TITLES[position]);
                // The click listener is set again on every bind, replacing the one from the
                // holder's previous row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read from the holder at click time instead of capturing
                        // the bound position. That way a holder reused for another row opens that
                        // row's page.
                        startActivity(new Intent(DashboardActivity.this, PAGES[holder.getAdapterPosition()]));
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Row count comes from PAGES, so every class in it gets a row.
                return PAGES.length;
            }
        });
    }
}
