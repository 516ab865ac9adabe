/*
 * Runs the one repetition maximum calculator. A pager of three items (help, weight, repetitions)
 * collects the inputs, and the calculate button turns them into a table of percentages of the
 * estimate. The items and adapter are rebuilt in each onStart. calcularMedidas reads the items by
 * index, so their order must stay help, weight, repetitions. After a calculation a progress panel
 * shows for five seconds; then Continuar reveals the grid, and Voltar returns to the input panel.
 */
package com.zenreza.calculadorasimetria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenreza.calculadorasimetria.adapter.MaxrepFragmentAdapter;
import com.zenreza.calculadorasimetria.adapter.ResultMaxrepGridAdapter;
import com.zenreza.calculadorasimetria.domain.MedidaVO;
import com.zenreza.calculadorasimetria.viewpagerindicator.LinePageIndicator;
import com.zenreza.calculadorasimetria.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TelaMaxrep extends FragmentV4BugFree {

	MaxrepFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	View rootView;
	private GridView gridResultado;
	LinearLayout vbInformarDados, vbResultado;
	private LinearLayout vbProgresso;
	private Button btnContinuar, btnVoltar;

	/**
	 * Page ids; MaxrepFragment shows its help layout for TELA_HELP.
	 */
	public static final String TELA_HELP = "1";
	public static final String TELA_PESO = "2";
	public static final String TELA_REPETICOES = "3";

	protected static ArrayList<MedidaVO> resultado;

	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)  {

		 rootView = inflater.inflate(R.layout.tela_maxrep, null);
		 return rootView;

	 }

	public void onStart() {
		super.onStart();

		final ArrayList<MedidaVO> itens = new ArrayList<MedidaVO>();
		// The help item gets 0 to 0 limits, weight ranges from 5 to 250 kg and repetitions from 1
		// to 50. Because both minimums are above zero, a valor of 0 remains only while that slider
		// was never moved.
		itens.add(new MedidaVO(TELA_HELP, 0, "help", null, 0, 0));
		itens.add(new MedidaVO(TELA_PESO, 0, getResources().getString(R.string.maxrep_peso_maximo), MedidaVO.TIPO_KG, 5, 250));
		itens.add(new MedidaVO(TELA_REPETICOES, 0, getResources().getString(R.string.maxrep_rp_maximo), MedidaVO.TIPO_RP, 1, 50));

        vbInformarDados = (LinearLayout) getView().findViewById(R.id.vbInformarDados);
        vbResultado = (LinearLayout) getView().findViewById(R.id.vbResultado);
        
		// Obtendo o ViewPager e o indicador de páginas
		mPager = (ViewPager) getView().findViewById(R.id.pager);
		mIndicator = (LinePageIndicator) getView().findViewById(R.id.indicator);

		getView().findViewById(R.id.btnCalcular).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calcularMedidas();
					}
				});

		gridResultado = (GridView) getView().findViewById(R.id.gridResultado);
		vbProgresso = (LinearLayout) getView().findViewById(R.id.vbProgresso);
		btnContinuar = (Button) getView().findViewById(R.id.btnContinuar) ;
		btnVoltar = (Button) getView().findViewById(R.id.btnVoltar) ;
		
		btnContinuar.setOnClickListener(new View.OnClickListener() {
			 
			  @Override
			  public void onClick(View v) {
				  btnContinuar.setVisibility(View.GONE);
				  gridResultado.setVisibility(View.VISIBLE);
				  btnVoltar.setVisibility(View.VISIBLE);
			  }
			});
		
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			 
			  @Override
			  public void onClick(View v) {
				 vbResultado.setVisibility(View.GONE);
				 vbInformarDados.setVisibility(View.VISIBLE);
			  }
			});

		// The child fragment manager is used because the page fragments live inside this fragment.
		mAdapter = new MaxrepFragmentAdapter(getChildFragmentManager(), itens);

		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);

	}

	private void exibirMensagem(String msg) {
		new AlertDialog.Builder(this.getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Aviso")
				.setMessage(msg)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void calcularMedidas() {

		// Indexes 1 and 2 are the weight and repetition items added in onStart.
		int peso = mAdapter.itens.get(1).valor;
		int repeticoes = mAdapter.itens.get(2).valor;
		System.out.println("peso:" + peso);
		String msg;
		// A value of 0 means that item's slider was never moved, so the user is asked to set it
		// before anything is calculated.
		if (peso == 0) {
			msg = getResources().getString(R.string.maxrep_peso_nao_informado);
			exibirMensagem(msg);
		} else if (repeticoes == 0) {
			msg = getResources().getString(
					R.string.maxrep_quantidade_nao_informada);
			exibirMensagem(msg);
		} else {
			// Fórmula de Baechle e Grooves para o calculo de 1 RM

			float calculoBaechleEGrooves = peso * ((0.0375f * repeticoes) + 0.9780f);

			// Calculo de intervalos 100% - 90% etc de RM

			ArrayList<MedidaVO> resultado = new ArrayList<MedidaVO>();
			
			// Example: 100 kg for 10 repetitions gives 100 * (0.375 + 0.978) = 135.3. The loop
			// makes ten rows for i = 100, 95, ..., 55. The 100% row shows 135, and the 90% row
			// shows 135.3 * 90 / 100 = 121.77, rounded to 122.
			for(int i = 100; i > 50;i -=5){
				
			    int valorApresentado;
			    String descricao;
			    if (i == 100){
			    	valorApresentado = Math.round(calculoBaechleEGrooves);
			    	descricao = "A 'Repetição Máxima'(100%) é com";
			    } else {
			    	valorApresentado = Math.round(calculoBaechleEGrooves * i / 100);			
			        descricao = String.valueOf(i) + " % de 1 RM";			        
			    }
			    
			    resultado.add(new MedidaVO("1",valorApresentado,descricao, MedidaVO.TIPO_KG,0,100));
			  }

			// The result panel opens with only the progress panel visible; the grid and Voltar
			// stay hidden until the timer and Continuar reveal them.
			vbResultado.setVisibility(View.VISIBLE);
			vbProgresso.setVisibility(View.VISIBLE);
			vbInformarDados.setVisibility(View.GONE);
			gridResultado.setVisibility(View.GONE);
			btnVoltar.setVisibility(View.GONE);
			gridResultado.setAdapter(new ResultMaxrepGridAdapter(this.getActivity(), resultado));
			
			configurarTimerExibicao();

			
		}
	    

	}

	private void configurarTimerExibicao(){	
	    // The Timer runs its task on its own background thread, so the view changes are posted to
	    // the UI thread.
	    final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
	        @Override
	        public void run() {
	        	// the timer's thread ends with its only task
	        	timer.cancel();
	        	Activity activity = TelaMaxrep.this.getActivity();
	        	// o fragment pode ter saído da tela antes do fim do tempo
	        	if (activity == null) {
	        		return;
	        	}
	        	activity.runOnUiThread(new Runnable() {
	                public void run() {
	                	vbProgresso.setVisibility(View.GONE);
	                	btnContinuar.setVisibility(View.VISIBLE);
	                }
	            });
	        }
	    };
	    // 5000 ms is how long the progress panel stays before Continuar appears.
	    timer.schedule(task, 5000);
	}
}
