/*
 * Enumerates polymer termini and fragment-ion ends, each constant carrying a signed delta formula
 * that the constructor parses once and caches as monoisotopic and average delta masses. Each
 * constant overrides the abstract byte, code and fragment-kind methods, while shared final methods
 * map a constant to its ion type, pick a mass by accuracy and print it. The masses are fixed when
 * the class loads, so the getters only read stored fields.
 */
package org.jalvifen.jpl.bio.sequence;

import org.jalvifen.jpl.bio.exceptions.JPLFormulaExpressionParseException;
import org.jalvifen.jpl.bio.molecule.JPLMolecularExpression;
import org.jalvifen.jpl.bio.ms.JPLIFragmentIon;
import org.jalvifen.jpl.commons.ms.JPLMassAccuracy;

/*
 * enum capturing all the forms of terminus of a JPLAbstractProteinLikeEntry-like polymers.
 * 
 * N-term refers to the amino-terminus and C-term refers to the carboxy-terminus
 * Protein can be N/C-terminal 
 * Peptide can be proposed to be N or C-terminal where Pept-N-Terminus refers to the case
 * when a peptide is deduced from a N-terminal fragment's mass, whereas Pept-C-Terminus refers to the case
 * when a peptide is deduced from a C-terminal fragment's mass
 * Fragments: a,b,c are N-term based fragments whereas x,y,z are C-term fragments.
 * Immonium is neither N-term nor C-term.
 *
*/
public enum JPLTerminus{
	
	/**
	 * Peptide and Protein constants answer false to all three fragment tests, and each N/C pair
	 * shares one code, so only the formula tells them apart: toString gives Pept(+H) here and
	 * Pept(+OH) for PeptideC.
	 */
	PeptideN("+H"){
		public byte toByte(){return 64;}
		public boolean isFragment(){return false;}
		public boolean isNFragment(){return false;}
		public boolean isCFragment(){return false;}
		public String getCode(){return "Pept";}
	},
	PeptideC("+OH"){
		public byte toByte(){return 65;}
		public boolean isFragment(){return false;}
		public boolean isNFragment(){return false;}
		public boolean isCFragment(){return false;}
		public String getCode(){return "Pept";}
	},

	ProteinN("+H"){
		public byte toByte(){return 66;}
		public boolean isFragment(){return false;}
		public boolean isNFragment(){return false;}
		public boolean isCFragment(){return false;}
		public String getCode(){return "Prot";}
	},
	ProteinC("+OH"){
		public byte toByte(){return 67;}
		public boolean isFragment(){return false;}
		public boolean isNFragment(){return false;}
		public boolean isCFragment(){return false;}
		public String getCode(){return "Prot";}
	},

	FragmentA("-CHO"){
		public byte toByte(){return 69;}
		public boolean isFragment(){return true;}
		public boolean isNFragment(){return true;}
		public boolean isCFragment(){return false;}
		public String getCode(){return "a";}
	},
	
	FragmentB("-H"){
		public byte toByte(){return 77;}
		public boolean isFragment(){return true;}
		public boolean isNFragment(){return true;}
		public boolean isCFragment(){return false;}
		public String getCode(){return "b";}
	},
	
	FragmentC("+NH2"){
		public byte toByte(){return 93;}
		public boolean isFragment(){return true;}
		public boolean isNFragment(){return true;}
		public boolean isCFragment(){return false;}
		public String getCode(){return "c";}
	},
	
	FragmentX("+CO-H"){
		public byte toByte(){return 68;}
		public boolean isFragment(){return true;}
		public boolean isNFragment(){return false;}
		public boolean isCFragment(){return true;}
		public String getCode(){return "x";}
	},
	
	FragmentY("+H"){
		public byte toByte(){return 76;}
		public boolean isFragment(){return true;}
		public boolean isNFragment(){return false;}
		public boolean isCFragment(){return true;}
		public String getCode(){return "y";}
	},
	
	FragmentZ("-NH2"){
		public byte toByte(){return 92;}
		public boolean isFragment(){return true;}
		public boolean isNFragment(){return false;}
		public boolean isCFragment(){return true;}
		public String getCode(){return "z";}
	},
	
	/**
	 * Immonium counts as a fragment yet is neither N- nor C-terminal, and getFragment has no case
	 * for it, so it maps to null.
	 */
	Immonium("-CO"){
		public byte toByte(){return 101;}
		public boolean isFragment(){return true;}
		public boolean isNFragment(){return false;}
		public boolean isCFragment(){return false;}
		public String getCode(){return "I";}
	};
	
	
	private final String deltaFormulaExpression;
	/**
	 * Parsed form of the delta formula; in this class it is read only by the constructor, which
	 * copies its two masses into the fields below.
	 */
	private final JPLMolecularExpression expressionObject;
	
	protected final double monoisotopicDeltaMass;
	protected final double averageDeltaMass;
	
	public abstract byte toByte();
	public abstract String getCode();
	public abstract boolean isFragment();
	public abstract boolean isNFragment();
	public abstract boolean isCFragment();
	
	/**
	 * Enum constructors run while the class loads, so each constant's formula must be non-empty
	 * and must parse, because the expression is dereferenced right away to fill both mass fields.
	 */
	JPLTerminus(String deltaFormulaExpression){
		this.deltaFormulaExpression = deltaFormulaExpression;
		expressionObject  = makeMolecularExpressionInstance();
		
		this.monoisotopicDeltaMass = expressionObject.getMonoIsotopicDeltaMass();
		this.averageDeltaMass = expressionObject.getAvgDeltaMass();
	}
	

	/**
	 * Returns null when the formula is empty or fails to parse, printing the parse exception's
	 * stack trace instead of rethrowing it.
	 */
	private JPLMolecularExpression makeMolecularExpressionInstance(){
		
		JPLMolecularExpression expression = null;
		
		if(deltaFormulaExpression.length()>0)
		{
			try {
				expression = new JPLMolecularExpression(deltaFormulaExpression);
			} catch (JPLFormulaExpressionParseException e) {
				e.printStackTrace();
			}
		}
		return expression;
	}
	
	/**
	 * return the corresponding fragment ion 
	 * @return the corresponding fragment ion
	 */
	public final JPLIFragmentIon.IonType getFragment(){
	
		// Maps each fragment and polymer constant to its own ion type; a constant without a case,
		// which here is Immonium, falls to the default and yields null, so callers must check the
		// result.
		switch(this){
		case FragmentA: 	return  JPLIFragmentIon.IonType.A ;
		case FragmentB: 	return JPLIFragmentIon.IonType.B;
		case FragmentC: 	return JPLIFragmentIon.IonType.C;
		case FragmentX: 	return JPLIFragmentIon.IonType.X;
		case FragmentY: 	return JPLIFragmentIon.IonType.Y;
		case FragmentZ: 	return JPLIFragmentIon.IonType.Z;
		case ProteinN:	 	return JPLIFragmentIon.IonType.PTN;
		case ProteinC:		return JPLIFragmentIon.IonType.PTC;
		case PeptideN:		return JPLIFragmentIon.IonType.PDN;
		case PeptideC:		return JPLIFragmentIon.IonType.PDC;
		default: return null;
		}
	}
	
	public final double getAvgDeltaMass(){return averageDeltaMass;}
	public final double getMonoIsotopicDeltaMass(){return monoisotopicDeltaMass;}
	/**
	 * Any accuracy value other than AVERAGE, including values added later, gets the monoisotopic
	 * mass through the default branch.
	 */
	public final double getDeltaMass(JPLMassAccuracy massType){
		switch(massType){
		case MONOISOTOPIC: return monoisotopicDeltaMass;
		case AVERAGE:return averageDeltaMass;
		default:return monoisotopicDeltaMass ; 
		}
	}
	
	/**
	 * Joins the short code with the raw formula, for example a(-CHO) for FragmentA or y(+H) for
	 * FragmentY.
	 */
	@Override
	 public String toString(){
		return getCode()+"("+deltaFormulaExpression+")";
	}

}
