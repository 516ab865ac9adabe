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
  private final ArrayList<MedidaVO> locais;

  public ResultMaxrepGridAdapter(Context context, ArrayList<MedidaVO> locais) {
    this.context = context;
    this.locais = locais;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View gridView;

    if (convertView == null) {
      gridView = new View(context);
      gridView = inflater.inflate(R.layout.result_item_maxrep, null);
    } else {
      gridView = (View) convertView;
    }

    TextView txtDescricao = (TextView) gridView.findViewById(R.id.txtDescricao);
    TextView txtPeso = (TextView) gridView.findViewById(R.id.txtPeso);

    txtDescricao.setText(String.valueOf(locais.get(position).descricao));
    txtPeso.setText(String.valueOf(locais.get(position).valor) + locais.get(position).tipo);

    return gridView;
  }

  @Override
  public int getCount() {
    return locais.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
}
