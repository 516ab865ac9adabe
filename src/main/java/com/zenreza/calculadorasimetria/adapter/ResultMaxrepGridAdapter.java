/*
 * Fills one grid cell per MedidaVO with its descricao and its valor followed by its tipo. getCount
 * sets how many cells the grid asks for; positions map straight to list indexes and also serve as
 * item ids.
 */
package com.zenreza.calculadorasimetria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreza.calculadorasimetria.R;
import com.zenreza.calculadorasimetria.domain.MedidaVO;

import java.util.ArrayList;

public class ResultMaxrepGridAdapter extends BaseAdapter {
  private Context context;
  private final ArrayList<MedidaVO> medidas;

  public ResultMaxrepGridAdapter(Context context, ArrayList<MedidaVO> medidas) {
    this.context = context;
    this.medidas = medidas;
  }

  /**
   * Reuses the recycled cell when given and inflates result_item_maxrep otherwise; either way both
   * texts are rewritten, e.g. valor 80 with tipo "kg" shows "80kg".
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View gridView;

    if (convertView == null) {
      gridView = inflater.inflate(R.layout.result_item_maxrep, null);
    } else {
      gridView = convertView;
    }

    TextView txtDescricao = (TextView) gridView.findViewById(R.id.txtDescricao);
    TextView txtPeso = (TextView) gridView.findViewById(R.id.txtPeso);

    txtDescricao.setText(String.valueOf(medidas.get(position).descricao));
    txtPeso.setText(String.valueOf(medidas.get(position).valor) + medidas.get(position).tipo);

    return gridView;
  }

  @Override
  public int getCount() {
    return medidas.size();
  }

  @Override
  public Object getItem(int position) {
    // Always null, so getItemAtPosition on the grid yields null.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
}
