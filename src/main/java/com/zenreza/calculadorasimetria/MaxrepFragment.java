/*
 * Shows one page of the max repetition pager. For an item whose id is TELA_HELP it shows the help
 * layout; otherwise it shows a labelled slider with minus and plus buttons. The item comes in
 * through newInstance and is read back from the arguments when the system recreates the fragment.
 * Its id is kept across recreation through the saved state. Moving the slider writes the chosen
 * value into the item's valor field.
 */
package com.zenreza.calculadorasimetria;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenreza.calculadorasimetria.domain.MedidaVO;

public final class MaxrepFragment extends FragmentV4BugFree {
	
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_VO = "TestFragment:Vo";
	private MedidaVO vo;
	
	/**
	 * vo is kept in this field and in the arguments, from which a fragment that the system
	 * recreates through the no-argument constructor takes it back in onCreate.
	 */
	public static MaxrepFragment newInstance(MedidaVO content) {
		MaxrepFragment fragment = new MaxrepFragment();
		fragment.vo = content;		
		Bundle args = new Bundle();
		args.putSerializable(KEY_VO, content);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// vo is null only after the system recreated the fragment through the no-argument
		// constructor, in which case the item comes from the serialized arguments.
		if (vo == null) {
			vo = (MedidaVO) getArguments().getSerializable(KEY_VO);
		}
		// When the system restores this fragment (after, for example,
		// the screen rotates), it restores the id from the previous
		// instance.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			vo.id = savedInstanceState.getString(KEY_CONTENT);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		if (vo.id.equals(TelaMaxrep.TELA_HELP)){
			view = inflater.inflate(R.layout.maxrep_help_first, null);
		} else {
			view = configureImputView(view, inflater, vo.descricao, vo.tipo, vo);
		}
		
		return view;
	}
	
	/**
	 * The slider works in offsets from medidaVO.minimo. With minimo 5 and maximo 250, the bar runs
	 * from 0 to 245, and progress 0 stands for 5.
	 */
	private View configureImputView(View view, LayoutInflater inflater, String description, final String type, final MedidaVO medidaVO){
		
	
		View itemView = inflater.inflate(R.layout.maxrep_imput_item, null);
		
		final TextView txtValor = (TextView) itemView.findViewById(R.id.txtValor);		
		TextView txtDescricaoItem = (TextView) itemView.findViewById(R.id.txtDescricaoItem);
		txtDescricaoItem.setText(description);
		
		final SeekBar seekBarValor = (SeekBar) itemView.findViewById(R.id.seekBarValor);
		seekBarValor.setMax(medidaVO.maximo - medidaVO.minimo);
				
		seekBarValor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// For weight, progress 95 gives 5 + 95 = 100, which is stored in vo.valor and
				// shown with the unit suffix. valor keeps its constructor value until the first
				// change.
				int valorContabilizado = medidaVO.minimo + progress;
				MaxrepFragment.this.vo.valor = valorContabilizado;
				txtValor.setText(String.valueOf(valorContabilizado) + " " + type);
				
			}
		});		
		
		Button btnDiminuir = (Button) itemView.findViewById(R.id.btnDiminuir);		
		Button btnAumentar = (Button) itemView.findViewById(R.id.btnAumentar);
		
		btnDiminuir.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Moves one step. SeekBar clamps progress to 0..max, so pressing at either end
				// changes nothing. setProgress triggers onProgressChanged, which updates valor and
				// the label.
				int progresso = seekBarValor.getProgress() - 1;
				seekBarValor.setProgress(progresso);
			}			
		});
		
		btnAumentar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int progresso = seekBarValor.getProgress() + 1;
				seekBarValor.setProgress(progresso);
			}			
		});
		
		return itemView;
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is saved; the rest of the item comes back from the arguments in onCreate.
		outState.putString(KEY_CONTENT, vo.id);
	}
}
