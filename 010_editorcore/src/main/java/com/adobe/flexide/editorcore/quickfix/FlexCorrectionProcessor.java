package com.adobe.flexide.editorcore.quickfix;

import com.adobe.flash.compiler.problems.ProblemID;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.SimpleMarkerAnnotation;

/**
 * This class manages the quickfix providers.
 */
public class FlexCorrectionProcessor {
    
    /**
     * Orders proposals by descending relevance, then by display string ignoring case, so fixes
     * with equal relevance appear alphabetically.
     */
    private static class CompletionProposalComparator implements Comparator<ICompletionProposal> {
        
        public int compare(ICompletionProposal o1, ICompletionProposal o2) {
            int r1= getRelavence(o1);
            int r2= getRelavence(o2);
            // Reversed subtraction puts higher relevance first: relevance 5 against 2 gives -3, so
            // the 5 sorts earlier. Proposals that are not IQuickFixProposal rank as 0.
            int diff= r2 - r1;
            if (diff != 0) {
                return diff;
            }
            return o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
        }

        private int getRelavence(ICompletionProposal p) {
            if (p instanceof IQuickFixProposal) {
                return ((IQuickFixProposal) p).getRelevance();
            }
            return 0;
        }
    }
    
    /**
     * Shared by all callers. Being a set, registering the same provider twice keeps one entry, and
     * providers are visited in no fixed order.
     */
    private static Set<IQuickFixProvider> providers = new HashSet<IQuickFixProvider>();
    
    /**
     * Returns <code>true</code> if the given annotation is a Flex or marker annotation
     * of a type that can be quick fixed.
     *
     * @param annotation the annotation (maybe <code>null</code>)
     * @return <code>true</code> of the annotation is of a type that can be fixed
     */
    public static boolean isQuickFixableType(Annotation annotation) {
        // Only Flex and marker annotations qualify. A null annotation fails both instanceof
        // checks, so it returns false before isMarkedDeleted is reached.
        if (!(annotation instanceof IFlexAnnotation)
            && !(annotation instanceof SimpleMarkerAnnotation)) {
            return false;
        }
        if (annotation.isMarkedDeleted()) {
            return false;
        }
        return true;
    }
    
    /**
     * Collects the corrections for the given annotation. Correction proposals are added to
     * the <code>proposals</code> array list
     * 
     * @param document The document containing the problem
     * @param problemLocation The problem location containing document positions and problem id
     * @param proposals The proposals collected.
     */
    public static void collectCorrections(IDocument document, IProblemLocation problemLocation, List<ICompletionProposal> proposals) {
        // Proposals from every provider are appended, and the sort then covers the whole list,
        // including entries the caller added beforehand.
        for (IQuickFixProvider provider : providers) {
            proposals.addAll(Arrays.asList(provider.getProposals(document, problemLocation)));
        }
        Collections.sort(proposals, new CompletionProposalComparator());
    }
    
    /**
     * Registers a quick fix provider.
     *
     * @param provider the quick fix provider to register
     */
    public static void addQuickFixProvider(IQuickFixProvider provider) {
        providers.add(provider);
    }

    /**
     * Unregisters a quick fix provider.
     *
     * @param provider the quick fix provider to unregister
     */
    public static void removeQuickFixProvider(IQuickFixProvider provider) {
        providers.remove(provider);
    }
    
    /**
     * Returns <code>true</code> if there are any corrections for the given annotation.
     *
     * @param annotation the annotation
     * @return <code>true</code> if there are any corrections for the given annotation
     */
    public static boolean hasCorrections(Annotation annotation) {
        // Only Flex annotations that carry a problem id are checked. Marker annotations and
        // annotations without an id report no corrections.
        if (annotation instanceof IFlexAnnotation) {
            IFlexAnnotation javaAnnotation= (IFlexAnnotation) annotation;
            ProblemID problemId = javaAnnotation.getProblemId();
            if (problemId != null) {
                return hasCorrections(problemId);
            }
        }
        return false;
    }

    /**
     * Returns <code>true</code> if any registered provider can fix the given problem.
     *
     * @param problemId the problem id
     * @return <code>true</code> if there are corrections
     */
    public static boolean hasCorrections(ProblemID problemId) {
        // Returns true as soon as one provider claims the id, without asking any provider for
        // proposals.
        for (IQuickFixProvider provider : providers) {
            if (provider.canFix(problemId)) {
                return true;
            }
        }
        return false;
    }
}
