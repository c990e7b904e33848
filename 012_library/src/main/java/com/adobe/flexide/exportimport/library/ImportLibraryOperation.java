/*
 * Imports a packaged Flex library archive into a container of an existing workspace project. run
 * checks preconditions and then calls performImport. performImport runs one workspace runnable
 * under the workspace-root rule. The runnable validates the archive, expands it into a temporary
 * library project and preprocesses that project. Preprocessing adds two linked temporary source
 * folders, moves assets, resolves fonts, mirrors the destination's source folders and moves code
 * with reference updates. The resulting files are then moved into the destination's source folder,
 * and the temporary folders and project are deleted afterwards. Failures inside the runnable end
 * up in _error, which getError returns.
 */
package com.adobe.flexide.exportimport.library;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.fxp.FXPUtility;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.utils.AssetConstants;
import com.adobe.flexide.fonts.FontMapEntry;
import com.adobe.flexide.fonts.FontMapManager;
import com.adobe.flexide.fonts.FontResolveHandler;
import com.adobe.flexide.fonts.PrivateDataParser;
import com.adobe.flexide.refactoring.core.ASRenameRefactoring;
import com.adobe.flexide.refactoring.core.FlexMoveFileAndPackageRefactoring;
import com.adobe.flexide.refactoring.core.FlexMoveRefactoringProcessor;
import com.adobe.flexide.refactoring.core.MoveFileChange;
import com.adobe.flexide.refactoring.core.PackageFolder;
import com.adobe.flexide.refactoring.core.TypeRenameProcessor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.CreateChangeOperation;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.ide.undo.CreateFolderOperation;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Holds the per-run state of one import: the archive path, the target container and the last error
 * message. Several protected methods are empty or fixed-result hooks that subclasses can override
 * to react to or veto steps.
 */
public class ImportLibraryOperation extends AbstractLibraryOperation
{
    /**
     * Outcome of isValidProject. A fresh instance means valid with no dialog; an invalid result
     * only sets _error when shouldShowErrorDialog is true.
     */
    protected static class ProjectValidateResult
    {
        public ProjectValidateResult()
        {
        }

        /**
         * valid false stops the import; errorDialogMessage is only read when shouldShowErrorDialog
         * is also true.
         */
        public boolean valid = true;
        public boolean shouldShowErrorDialog = false;
        public String errorDialogMessage = null;
    }

    /**
     * initMonitor begins the task with the sum of these three shares, 5 + 20 + 95 = 120 units;
     * performImport reports the first two after validation and after preprocessing.
     */
    private static final int EXPAND_FXP_WORK_UNITS = 5;
    private static final int CLASH_CHECK_WORK_UNITS = 20;
    private static final int MOVE_FILES_WORK_UNITS = 95;

    /**
     * Used both as the monitor task name and as the display name of every CompositeChange built
     * during the import.
     */
    protected static final String NAME = Messages.getString("Library.ImportCollectionName");

    /**
     * Path of the archive on the local file system, passed to isValidFXP and FXPUtility.expandFXP.
     */
    protected String _libraryFile;
    protected IContainer _destination;
    /**
     * Null means success or a user cancel; otherwise it holds a message for the caller. The
     * runnable resets it at the start of each run.
     */
    protected String _error;

    /**
     * Each name is used twice: as a linked folder inside the expanded project and as a directory
     * next to that project's location on disk. shouldMoveFile excludes both names so the temporary
     * folders are never moved into the destination.
     */
    private final static String UNIQUE_SRC_DIR_ASSET = "fx_temp_src_dir_987654321_1";//$NON-NLS-1$
    private final static String UNIQUE_SRC_DIR_CODE = "fx_temp_src_dir_987654321_2";//$NON-NLS-1$

    /**
     * Constructs an <code>ImportLibraryOperation</code> for the specified
     * collection file and destination container.
     * 
     * @param collectionFile the path to the source collection
     * @param destination the root folder to import the collection into
     */
    public ImportLibraryOperation( String collectionFile, IContainer destination )
    {
        super();
        // Requires that the destination's string form contain no dot; this is only checked when
        // assertions are enabled.
        assert destination.toString().indexOf('.') == -1;

        _libraryFile = collectionFile;
        _destination = destination;
    }

    @Override
    public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
    {
        // checkPreconditions returns OK_STATUS unconditionally, so in this class the import always
        // proceeds to performImport.
        IStatus preStatus = checkPreconditions( monitor );
        if ( !preStatus.isOK() )
        {
            // On a failed precondition the message becomes the error and nothing in the workspace
            // is touched.
            _error = preStatus.getMessage();
            return;
        }

        performImport( monitor );
    }

    @Override
    public String getError()
    {
        // Returns null after a successful run, after a user cancel, or when validation rejected
        // the project without requesting an error dialog.
        return _error;
    }

    /**
     * Hook called inside the workspace runnable before the archive is validated; empty here.
     */
    protected void beginningImport()
    {
    }

    @SuppressWarnings( "deprecation" )
    protected void endingImport( IActionScriptProject expandedProject, IProgressMonitor monitor )
    {
        try
        {
            if ( expandedProject != null )
            {
                deleteUniqueSourceDir( expandedProject );

                synchronized ( CMFactory.getLockObject() )
                {
                    CMFactory.getRegistrar().unregisterProject( expandedProject.getProject() );
                }

                expandedProject.getProject().delete( true, monitor );
            }

            monitor.done();
        }
        catch ( CoreException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }
    }

    /**
     * Registers a resource that was created during an import.
     */
    protected void registerNewResource( IResource resource )
    {
    }

    /**
     * Returns null to accept the archive, or an error message to stop the import. The special
     * value "userCancelled" stops the import silently with _error left null.
     */
    protected String isValidFXP( String fxpPath )
    {
        return null;
    }

    /**
     * Performs the collection import.
     * 
     * @param monitor the progress monitor
     */
    protected void performImport( final IProgressMonitor monitor )
    {
        // All import steps run inside one IWorkspaceRunnable scheduled on the workspace root, so
        // no other workspace job can change resources while the temporary project exists. Errors
        // inside the runnable are captured in _error; only a CoreException thrown by ws.run itself
        // is logged here.
        final IWorkspace ws = ResourcesPlugin.getWorkspace();

        ISchedulingRule rule = ws.getRoot();

        IWorkspaceRunnable op = new IWorkspaceRunnable() {
            public void run( IProgressMonitor monitor ) throws CoreException
            {
                _error = null;

                // Begins the monitor task with the full 120 units before any work is reported.
                initMonitor( monitor );

                IActionScriptProject expandedProj = null;
                beginningImport();

                try
                {
                    // The hook decides first, before anything is expanded; any non-null result
                    // ends the run, with "userCancelled" cleared to mean no error.
                    _error = isValidFXP( _libraryFile );
                    if ( _error != null )
                    {
                        if ( "userCancelled".equals( _error ) ) //$NON-NLS-1$
                            _error = null;
                        return;
                    }

                    // If expansion throws, expandedProj stays null, the catch records the message,
                    // and endingImport only finishes the monitor.
                    expandedProj = FXPUtility.expandFXP( new File( _libraryFile ) );

                    // Rejects anything that is not a library project. When no dialog is requested,
                    // the run ends with _error still null.
                    ProjectValidateResult validateResult = isValidProject( expandedProj, monitor );
                    if ( !validateResult.valid )
                    {
                        if ( validateResult.shouldShowErrorDialog )
                        {
                            _error = validateResult.errorDialogMessage;
                        }
                        return;
                    }

                    monitor.worked( EXPAND_FXP_WORK_UNITS );

                    // Creates temporary source folders and rewrites the expanded project in place
                    // so its files already sit in the destination's package layout.
                    preprocessExpandedProject( expandedProj );
                    monitor.worked( CLASH_CHECK_WORK_UNITS );

                    // importLibrary only runs when no earlier step has left a message in _error.
                    if ( _error == null )
                    {
                        importLibrary( _destination, expandedProj, monitor );
                    }
                }
                catch ( Throwable e )
                {
                    // Catches any Throwable, including runtime errors from the refactorings, so
                    // the failure becomes a message instead of escaping the runnable.
                    GlobalLog.log( "Error importing collection", e ); //$NON-NLS-1$
                    _error = e.getLocalizedMessage();
                }
                finally
                {
                    // Always deletes the temporary project and directories, whether the run
                    // succeeded, returned early or failed.
                    endingImport( expandedProj, monitor );
                }
            }
        };

        try
        {
            ws.run( op, rule, 0, monitor );
        }
        catch ( CoreException e )
        {
            GlobalLog.log( "Error importing component collection", e ); //$NON-NLS-1$
        }
    }

    /**
     * Recursively deletes a directory tree depth-first with java.io.File, since File.delete fails
     * on a non-empty directory. listFiles returns null for a plain file or on an I/O error, in
     * which case only the path itself is deleted. Individual delete failures are ignored.
     */
    private void deleteDir( File file )
    {
        File[] children = file.listFiles();
        if ( children != null )
        {
            for ( int i = 0; i < children.length; i++ )
            {
                if ( children[i] != null )
                {
                    if ( children[i].isDirectory() )
                    {
                        deleteDir( children[i] );
                    }
                    children[i].delete();
                }
            }
        }

        file.delete();
    }

    /**
     * Removes both on-disk directories created by createUniqueSourceContainers; the linked folders
     * only pointed at them.
     */
    private void deleteUniqueSourceDir( IActionScriptProject expandedProject )
    {
        IPath uniqueSourceDirPath1 = getUniqueSourceDirPathForAssetRefactoring( expandedProject );
        IPath uniqueSourceDirPath2 = getUniqueSourceDirPathForMoveRefactoring( expandedProject );

        deleteDir( uniqueSourceDirPath1.toFile() );
        deleteDir( uniqueSourceDirPath2.toFile() );
    }

    /**
     * Returns the deepest source container whose file-system location contains the resource, or
     * null if none does. The first match is taken, and later matches replace it only when their
     * workspace path has more segments. Example: containers /P/src (2 segments) and /P/src/lib (3
     * segments) with resource /P/src/lib/a.png give /P/src/lib, in either order.
     */
    protected IContainer getSourceFolder( IResource resource )
    {
        IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject( resource );
        IContainer[] sourceContainers = asProject.getSourceContainers();

        IContainer source = null;
        int numSegments = 0;

        for ( IContainer src : sourceContainers )
        {
            if ( src.getLocation().isPrefixOf( resource.getLocation() )
                    && ( ( numSegments > 0 && src.getFullPath().segmentCount() > numSegments ) || numSegments == 0 ) )
            {
                source = src;
                numSegments = src.getFullPath().segmentCount();
            }
        }

        return source;
    }

    /*
     * Perform a move operation for the assets. This moves all asset files
     * into the temporary asset source folder.
     */
    @SuppressWarnings( "deprecation" )
    private void performAssetRefactoring( IContainer[] sourceContainers ) throws CoreException, ExecutionException
    {
        // Gathers one asset-rename change per asset of the expanded project into a single
        // composite, then reorders and performs them together. Each asset moves into the asset
        // temporary folder at the destination's source-relative package plus the asset's own
        // source-relative path. Example: destination package com/acme and asset src/img/a.png in
        // source folder src give UNIQUE_SRC_DIR_ASSET/com/acme/img/a.png. The array must not be
        // empty.
        CompositeChange composite = new CompositeChange( NAME );
        IPath destPackage = ComponentLibraryUtils.getSourceRelativePath( _destination );
        IProject project = sourceContainers[0].getProject();

        // get all components and assets of the project
        // assets are these files with supported extensions
        Set<IFile> collectComponentsAndAssets = ComponentLibraryUtils.collectComponentsAndAssets( project );
        // iterate over files and perform asset move
        for ( IFile file : collectComponentsAndAssets )
        {
            if ( isAsset( file.getFullPath() ) )
            {
                // The deepest source container holding the asset; its segment count is stripped to
                // get the package-relative path.
                IContainer container = getSourceFolder( file );

                // This is the source path for the asset
                IPath srcRelativePath = file.getFullPath().removeFirstSegments(
                        container.getFullPath().segmentCount() );

                // We need to change the source folder
                // to be the relative path from the destination
                IPath newPath = destPackage.append( srcRelativePath );

                IFolder destSourceFolder = project.getFolder( UNIQUE_SRC_DIR_ASSET );
                IFile newFile = destSourceFolder.getFile( newPath );

                // The refactoring needs the target folder to exist. The parent is always inside
                // the asset folder, so casting it to IFolder holds.
                if ( !newFile.getParent().exists() )
                {
                    // Creates parent directories if they don't exist
                    CreateFolderOperation op = new CreateFolderOperation( (IFolder)newFile.getParent(), null, "" ); //$NON-NLS-1$
                    op.execute( null, null );
                }

                Change c = moveAsset( file, newFile );
                composite.add( c );
            }
        }

        // Flattening and reordering lets text edits from several asset moves to the same file be
        // merged, and moves run after the edits.
        Change safeChange = generateOrderedChange( composite );
        new PerformChangeOperation( safeChange ).run( new NullProgressMonitor() );
    }

    /**
     * Return is the path points to an asset and hence should be moved
     * 
     * @param path an incoming asset path
     * @return should move asset from mxml package
     */
    protected boolean isAsset( IPath path )
    {
        // Compares the lower-cased extension with AssetConstants.ALL_ASSET_TYPES, so "Logo.PNG" is
        // tested as "png". A path without an extension is never an asset.
        String fileExtension = path.getFileExtension();
        if ( fileExtension != null
                && AssetConstants.ALL_ASSET_TYPES.contains( fileExtension.toLowerCase() ) )
            return true;
        return false;
    }

    /**
     * Moves the code of the expanded project, meaning non-asset and non-excluded top-level members
     * of each source container except the asset temporary folder, into the code temporary folder.
     * The target is the destination's package, and references and text references are updated.
     * Non-empty folders are added as packages with subpackages, and files are added one by one.
     * All members go into one refactoring, so references between them are updated together.
     * Nothing happens when no member qualifies.
     */
    private void performMoveRefactoring( IContainer[] sourceContainers ) throws CoreException, ExecutionException
    {
        IActionScriptProject expandedASProject = FlexProjectManager.getActionScriptOrFlexProject( sourceContainers[0] );

        FlexMoveRefactoringProcessor proc = new FlexMoveRefactoringProcessor();
        FlexMoveFileAndPackageRefactoring codeRefactor = new FlexMoveFileAndPackageRefactoring();

        IProject projectToRefactorIn = null;
        // Iterate over all the source containers
        // Move all possible files that belong in any of those source container.
        // Skip the unique asset source container.

        for ( IContainer container : sourceContainers )
        {
            if ( container.getName().equals( UNIQUE_SRC_DIR_ASSET ) )
                continue;
            
            IResource[] members = container.members();
            for ( IResource member : members )
            {
                if ( !shouldCodeRefactor( member ) )
                {
                    continue;
                }

                if ( member instanceof IContainer )
                {
                    // Empty folders are not added as packages.
                    boolean shouldAdd = ( ( ( IContainer )member ).members() ).length > 0; 
                    
                    // Check if this member is one of the source containers 
                    // If that is the case do NOT add it as a package source.
                    for ( IContainer c : sourceContainers )
                    {
                        // A folder that equals or contains a source container is not moved as a
                        // package, because that would move a source root along with it.
                        if( member.getFullPath().isPrefixOf( c.getFullPath() ))
                        {
                            shouldAdd = false;
                            break;
                        }
                    }
                    if ( shouldAdd )
                    {
                        codeRefactor.addSourcePackage( new PackageFolder( ( IContainer )member ) );
                    }
                }
                else if ( member instanceof IFile )
                {
                    codeRefactor.addSourceFile( ( IFile )member );
                }

                // Only records that at least one member was added; its value is used just as a
                // non-null flag below.
                if ( projectToRefactorIn == null )
                {
                    projectToRefactorIn = member.getProject();
                }
            }
        }

        if ( projectToRefactorIn != null )
        {
            IFolder destinationPackage = null;
            IPath destinationProjectRelativePath = _destination.getProjectRelativePath();
            IActionScriptProject destinationASProject = FlexProjectManager.getActionScriptOrFlexProject( _destination );
            IContainer[] destinationProjectSourceConts = destinationASProject.getSourceContainers();

            // Finds which destination source folder holds _destination so the package path can be
            // made source-relative. Example: destination src/com/acme with source folder src
            // leaves "/com/acme" after the substring, whose segments are appended to
            // UNIQUE_SRC_DIR_CODE. When the source folder is the project root, the whole
            // project-relative path is the package.
            IContainer destinationSourceFolderForProjectRelativePath = ProjectImportUtility.getSourceFolderForProjectRelativePath( destinationProjectSourceConts,
                    destinationProjectRelativePath );
            if ( !( destinationSourceFolderForProjectRelativePath instanceof IProject ) )
            {

                IPath sourceFolderProjectRelativePath = destinationSourceFolderForProjectRelativePath.getProjectRelativePath();
                IPath sourceRelativePackagePath = new Path(
                        destinationProjectRelativePath.toString().substring(
                                sourceFolderProjectRelativePath.toString().length() ) );

                destinationPackage = expandedASProject.getProject().getFolder(
                        new Path( UNIQUE_SRC_DIR_CODE ).append( sourceRelativePackagePath ) );

            }
            else
            {
                destinationPackage = expandedASProject.getProject().getFolder(
                        new Path( UNIQUE_SRC_DIR_CODE ).append( destinationProjectRelativePath ) );
            }

            // The move processor needs an existing destination package folder.
            if ( !destinationPackage.exists() )
            {
                // Creates parent directories if they don't exist
                CreateFolderOperation op = new CreateFolderOperation( (IFolder)destinationPackage, null, "" ); //$NON-NLS-1$
                op.execute( null, null );
            }

            // update() has to run after all settings are made so that the refactoring's status
            // reflects them before it is checked.
            codeRefactor.setProcessor( proc );
            codeRefactor.setDestinationPackage( new PackageFolder( destinationPackage ) );
            codeRefactor.setUpdateReferences( true );
            codeRefactor.setUpdateTextReferences( true );
            codeRefactor.setIncludeSubpackages( true );
            codeRefactor.update();

            // When the status or the condition check is not clean, nothing is moved; the asserts
            // only fire with assertions enabled.
            if ( codeRefactor.getStatus().isOK() )
            {
                try
                {
                    // The change is performed directly here, not passed through
                    // generateOrderedChange like the asset and rename changes.
                    RefactoringStatus status = codeRefactor.checkAllConditions( new NullProgressMonitor() );
                    if ( !status.hasError() )
                    {
                        Change refactorChange = codeRefactor.createChange( new NullProgressMonitor() );
                        refactorChange.perform( new NullProgressMonitor() );
                    }
                    else
                    {
                        assert false;
                    }
                }
                catch ( OperationCanceledException e )
                {
                    // A cancel is logged and swallowed, so the import carries on with the code
                    // left unmoved.
                    GlobalLog.log( e.getMessage(), e );
                }
                catch ( CoreException e ) 
                {
                    // A CoreException is logged and rethrown; it reaches the runnable's catch in
                    // performImport and becomes _error.
                    GlobalLog.log( e.getMessage(), e );
                    throw e;
                }
            }
            else
            {
                assert false;
            }
        }
    }

    /**
     * A member is handed to the code move only if it exists, is not an asset (assets were moved
     * earlier) and passes the shouldMoveFile exclusions.
     */
    private boolean shouldCodeRefactor( IResource member )
    {
        if ( member.exists() && 
             !isAsset( member.getFullPath() ) && 
             shouldMoveFile( member ) )
        { 
            return true;
        }
        return false;
    }

    /**
     * Rejects names starting with a dot, anything under a .settings folder, PrivateData.mxml, the
     * bin, bin-debug and bin-release output folders by name, and the two temporary folders.
     * Containers are additionally rejected when they are one of their project's own source
     * containers. Example: a project's source folder src is rejected, while a file named src is
     * not, since files skip that check.
     */
    private boolean shouldMoveFile( IResource member )
    {
        IPath fullPath = member.getFullPath();
        boolean isLegalFile = !fullPath.lastSegment().startsWith( "." ) && //$NON-NLS-1$
                !fullPath.toString().contains( "/.settings/" ) && //$NON-NLS-1$
                !member.getName().equals( "PrivateData.mxml" ) && //$NON-NLS-1$
                !member.getName().equals( "bin" ) && //$NON-NLS-1$
                !member.getName().equals( "bin-debug" ) && //$NON-NLS-1$
                !member.getName().equals( "bin-release" ) && //$NON-NLS-1$
                !fullPath.lastSegment().equals( UNIQUE_SRC_DIR_ASSET ) && 
                !fullPath.lastSegment().equals( UNIQUE_SRC_DIR_CODE );

        boolean isNotSourceContainer = true;

        if ( isLegalFile && ( member instanceof IContainer ) )
        {
            IActionScriptProject actionScriptOrFlexProject = FlexProjectManager.getActionScriptOrFlexProject( member );
            IContainer[] sourceContainers = actionScriptOrFlexProject.getSourceContainers();

            for ( int i = 0; i < sourceContainers.length; i++ )
            {
                // Stops at the first source container equal to the member; no later comparison can
                // make the flag true again.
                isNotSourceContainer &= ( !member.equals( sourceContainers[i] ) );
                if ( !isNotSourceContainer )
                {
                    break;
                }
            }
        }

        if ( isLegalFile && isNotSourceContainer )
        {
            return true;
        }

        return false;
    }

    /**
     * The order of steps matters. The temporary source folders must be on the source path before
     * assets are moved into them, and the project must be registered with the code model before
     * any refactoring resolves references. Fonts are resolved after the asset move. Source folders
     * matching the destination's are added before the code move so each package has a
     * corresponding source root.
     */
    @SuppressWarnings( "deprecation" )
    protected void preprocessExpandedProject( IActionScriptProject expandedProj ) throws ExecutionException,
            CoreException, IOException, ModelEditException
    {
        createUniqueSourceContainers( expandedProj );

        // Register the expanded project with the code model before refactoring
        synchronized ( CMFactory.getLockObject() )
        {
            CMFactory.getRegistrar().registerProject( expandedProj.getProject(), null );
        }

        performAssetRefactoring( expandedProj.getSourceContainers() );

        // Resolve fonts for assets mapped to fonts before moving
        performFontResolving( expandedProj );

        createCorrespondingSourceContainersInIncomingProject( expandedProj );

        // The move refactoring has to happen after the corresponding source
        // folders have been added back.
        performMoveRefactoring( expandedProj.getSourceContainers() );
    }

    /**
     * Collects the project's components and assets and reads the font map from the project's
     * private data file when one exists; otherwise the map stays empty. Both are passed to
     * FontMapManager.resolveLibraryFonts with a FontResolveHandler for the same project. Any SAX
     * parse failure is logged and the import continues, while CoreException, IOException and
     * ModelEditException propagate to performImport.
     */
    private void performFontResolving( IActionScriptProject sourceProject ) throws CoreException, IOException,
            ModelEditException
    {
        try
        {
            // collect all the assets to convert
            Set<IFile> toImport = ComponentLibraryUtils.collectComponentsAndAssets( sourceProject.getProject() );

            Set<FontMapEntry> fontMap = new HashSet<FontMapEntry>();
            FontMapManager fontManager = new FontMapManager( sourceProject.getProject() );

            FontResolveHandler fontHandler = new FontResolveHandler( sourceProject.getProject() );
            fontManager.setFontResolveHander( fontHandler );

            IFile privateDataFile = fontManager.getPrivateDataManager().getPrivateDataFile( sourceProject.getProject() );
            if ( privateDataFile != null && privateDataFile.exists() )
            {
                PrivateDataParser parser = new PrivateDataParser();
                parser.doXMLParse( privateDataFile.getLocation() );
                fontMap = parser.fontMap;
            }

            fontManager.resolveLibraryFonts( toImport, fontMap );
        }
        catch ( SAXNotRecognizedException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }
        catch ( SAXNotSupportedException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }
        catch ( SAXException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }
    }

    // Create a temporary and unique source folder in the project
    private void createUniqueSourceContainers( IActionScriptProject expandedProject )
    {
        // Creates both temporary directories beside the project directory and links them into the
        // project as folders. Both are then added as source path entries, and the settings are
        // written back. The directories are created before linking because a link with
        // IResource.NONE fails if its target is missing. A CoreException is only logged, so later
        // steps then run without these folders.
        try
        {
            IMutableActionScriptProjectSettings projectSettingsClone = expandedProject.getProjectSettingsClone();

            IFolder uniqueFolder1 = expandedProject.getProject().getFolder( UNIQUE_SRC_DIR_ASSET );
            IPath uniqueDir1 = getUniqueSourceDirPathForAssetRefactoring( expandedProject );
            uniqueDir1.toFile().mkdirs();
            uniqueFolder1.createLink( uniqueDir1, IResource.NONE, null );

            IFolder uniqueFolder2 = expandedProject.getProject().getFolder( UNIQUE_SRC_DIR_CODE );
            IPath uniqueDir2 = getUniqueSourceDirPathForMoveRefactoring( expandedProject );
            uniqueDir2.toFile().mkdirs();
            uniqueFolder2.createLink( uniqueDir2, IResource.NONE, null );

            IClassPathEntry newEntry1 = ClassPathEntryFactory.newEntry(
                    uniqueFolder1.getLocation().toString(), projectSettingsClone );

            IClassPathEntry newEntry2 = ClassPathEntryFactory.newEntry(
                    uniqueFolder2.getLocation().toString(), projectSettingsClone );

            IClassPathEntry[] sourcePath = projectSettingsClone.getSourcePath();

            // A set keeps the source path free of duplicate entries when it is written back.
            HashSet<IClassPathEntry> sourceEntries = new HashSet<IClassPathEntry>();
            sourceEntries.addAll( Arrays.asList( sourcePath ) );
            sourceEntries.add( newEntry1 );
            sourceEntries.add( newEntry2 );

            projectSettingsClone.setSourcePath( sourceEntries.toArray( new IClassPathEntry[0] ) );

            expandedProject.setProjectDescription( projectSettingsClone, null );
        }
        catch ( CoreException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }
    }

    // Retrieve the temporary source folder path for the asset refactoring
    private IPath getUniqueSourceDirPathForAssetRefactoring( IActionScriptProject expandedProject )
    {
        // Example: a project located at /ws/Lib gives /ws/ plus UNIQUE_SRC_DIR_ASSET, a directory
        // beside the project directory rather than inside it.
        IPath projectDir = expandedProject.getProject().getLocation().removeLastSegments( 1 );
        IPath uniqueDir = projectDir.append( UNIQUE_SRC_DIR_ASSET );
        return uniqueDir;
    }

    // Retrieve the temporary source folder path for the move refactoring
    private IPath getUniqueSourceDirPathForMoveRefactoring( IActionScriptProject expandedProject )
    {
        // Same layout as the asset directory, using the code folder name.
        IPath projectDir = expandedProject.getProject().getLocation().removeLastSegments( 1 );
        IPath uniqueDir = projectDir.append( UNIQUE_SRC_DIR_CODE );
        return uniqueDir;
    }

    /**
     * For every source container of the destination project whose project-relative path has no
     * match among the expanded project's source containers, adds a matching source path entry and
     * creates the folder. Example: destination source folders src and locale against an expanded
     * project with only src add locale. A destination source folder at the project root has an
     * empty path; it is replaced by the expanded project's main source folder, and the main source
     * folder setting is cleared. Failures are only logged.
     */
    private void createCorrespondingSourceContainersInIncomingProject( IActionScriptProject incomingProject )
    {

        try
        {
            IActionScriptProject existingASProj = FlexProjectManager.getActionScriptOrFlexProject( _destination );
            IContainer[] sourceContainers = existingASProj.getSourceContainers();
            IMutableActionScriptProjectSettings newSettings = incomingProject.getProjectSettingsClone();
            IClassPathEntry[] sourcePath = newSettings.getSourcePath();

            HashSet<IClassPathEntry> sourceEntries = new HashSet<IClassPathEntry>();
            sourceEntries.addAll( Arrays.asList( sourcePath ) );

            IContainer[] expandedProjectSourceContainers = incomingProject.getSourceContainers();
            for ( IContainer srcToCreate : sourceContainers )
            {
                boolean found = false;
                for ( IContainer cont : expandedProjectSourceContainers )
                {
                    // Trailing separators are removed so "src/" and "src" compare as equal.
                    IPath srcProjRelativePath = srcToCreate.getProjectRelativePath().removeTrailingSeparator();
                    IPath contProjRelativePath = cont.getProjectRelativePath().removeTrailingSeparator();

                    if ( contProjRelativePath.equals( srcProjRelativePath ) )
                    {
                        found = true;
                        break;
                    }
                }

                if ( !found )
                {
                    String projRelativePath = srcToCreate.getProjectRelativePath().toString().trim();
                    if ( projRelativePath.length() == 0 )
                    {
                        IPath mainSourcePath = newSettings.getMainSourceFolder();
                        IFolder mainSourceFolder = incomingProject.getProject().getFolder( mainSourcePath );
                        projRelativePath = mainSourceFolder.getProjectRelativePath().toString();
                        newSettings.setMainSourceFolder( null );
                    }

                    IClassPathEntry newEntry = ClassPathEntryFactory.newEntry( projRelativePath, newSettings );

                    sourceEntries.add( newEntry );
                    // An empty path stands for the project root, which already exists, so no
                    // folder is created.
                    if ( !projRelativePath.trim().equals( "" ) ) //$NON-NLS-1$
                    {
                        IFolder newFolder = incomingProject.getProject().getFolder( new Path( projRelativePath ) );
                        if ( !newFolder.exists() )
                        {
                            // Creates parent directories if they don't exist
                            CreateFolderOperation op = new CreateFolderOperation( (IFolder)newFolder, null, "" ); //$NON-NLS-1$
                            op.execute( null, null );
                        }
                    }
                }
            }

            newSettings.setSourcePath( sourceEntries.toArray( new IClassPathEntry[0] ) );

            incomingProject.setProjectDescription( newSettings, null );
        }
        catch ( CoreException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }
        catch ( ExecutionException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }
    }

    /**
     * Returns the set of files which will have conflicts when importing.
     * 
     * @param dest the container files will be imported into
     * @param src the project being imported
     * @return a Set<IPath> of paths which would conflict on import
     * @throws CoreException if there is a problem looking up the file
     */
    protected Set<IPath> getConflictingFiles( IContainer dest, IActionScriptProject src ) throws CoreException
    {
        Set<IPath> toReturn = new HashSet<IPath>();
        Set<IPath> srcPaths = getProjectRelativeFileNames( src.getProject() );
        Set<String> srcShortNames = new HashSet<String>();

        Set<IPath> destPaths = getProjectRelativeFileNames( dest );

        for ( IPath path : srcPaths )
        {
            IFile targetFile = dest.getProject().getFile( path );
            if ( !canCreateFile( targetFile, true ) )
            {
                toReturn.add( path );
                continue;
            }

            if ( ComponentLibraryUtils.isComponentFile( targetFile ) )
            {
                // Check for conflicts between the collection being imported
                String shortName = targetFile.getFullPath().removeFileExtension().lastSegment();
                if ( srcShortNames.contains( shortName ) )
                {
                    // Conflict with another component file
                    toReturn.add( path );
                }
                srcShortNames.add( shortName );
            }
        }

        // Anything that conflicts with stuff already in the project is a
        // conflict
        srcPaths.retainAll( destPaths );
        toReturn.addAll( srcPaths );

        return toReturn;
    }

    /**
     * Moves files from the library being imported into the current workspace.
     * 
     * @param destination the container the files are imported into
     * @param sourceProject the project containing the files that are being
     *            imported
     * @param monitor the monitor
     * @throws IOException if an IO exception occurs
     * @throws ModelEditException if a model edit fails
     */
    @SuppressWarnings( "deprecation" )
    protected void importLibrary( IContainer destination, IActionScriptProject sourceProject, IProgressMonitor monitor )
            throws CoreException, IOException, ModelEditException
    {
        // get files to be moved to the destination project
        Set<IFile> toImport = ComponentLibraryUtils.collectComponentsAndAssets( sourceProject.getProject() );

        IContainer sourceFolder = getSourceFolder( _destination );
        if ( sourceFolder == null )
            sourceFolder = _destination;

        // we also need to import files in the default package
        toImport.addAll( getDefaultPackageFiles( sourceProject ) );

        Set<IFile> movedFiles = new HashSet<IFile>();

        for ( IFile file : toImport )
        {
            if ( shouldMoveFile( file ) )
            {
                IFile moved = moveFile( file, sourceFolder );
                movedFiles.add( moved );
            }
        }
    }

    /**
     * Returns the non-hidden files directly inside each existing source container, without
     * descending into folders. On a CoreException the files gathered so far are returned.
     */
    private Set<IFile> getDefaultPackageFiles( IActionScriptProject project )
    {
        HashSet<IFile> files = new HashSet<IFile>();

        try
        {
            for ( IContainer cont : project.getSourceContainers() )
            {
                if ( cont.exists() )
                {
                    IResource[] members = cont.members();
                    for ( IResource member : members )
                    {
                        if ( member instanceof IFile && !member.getName().startsWith( "." ) ) //$NON-NLS-1$
                        {
                            files.add( (IFile)member );
                        }
                    }
                }
            }
        }
        catch ( CoreException e )
        {
            GlobalLog.log( e.getMessage(), e );
        }

        return files;
    }

    /**
     * Moves a single file from the collection to the current workspace
     */
    protected IFile moveFile( IFile srcFile, IContainer dest ) throws CoreException
    {
        // Parent folders are created first because IFile.move does not create them. The folders
        // actually created are recorded so each can be reported to registerNewResource.
        List<IFolder> createdFolders = new ArrayList<IFolder>();
        createParentDirectories( srcFile, dest, new NullProgressMonitor(), createdFolders );

        IPath sourceRelativePath = ComponentLibraryUtils.getSourceRelativePath( srcFile );
        // The target is the destination folder plus the file's path relative to its own source
        // folder; the move is not forced.
        IPath destination = dest.getFullPath().append( sourceRelativePath );

        // This does not work if parent directories do not exist
        srcFile.move( destination, false, new NullProgressMonitor() );

        IFile destFile = dest.getFile( sourceRelativePath );

        registerNewResource( destFile );
        for ( IFolder created : createdFolders )
        {
            registerNewResource( created );
        }

        return destFile;
    }

    /**
     * Delegates to ComponentLibraryUtils; subclasses can override it to change how missing folders
     * are created.
     */
    protected IStatus createParentDirectories( IFile toCopy, IContainer dest, IProgressMonitor monitor,
            List<IFolder> createdFolders )
            throws CoreException
    {
        return ComponentLibraryUtils.createParentDirectories( toCopy, dest, monitor, createdFolders );
    }

    /**
     * Resolves conflicts between src and dest.
     * 
     * @param dest
     * @param src
     * @param destPaths all the project relative file paths in dest
     * @param srcPaths all the project relative file paths in src
     * @param conflicts all the file paths that are conflicting
     * @return a Map<IPath, IPath> of file paths that have changed
     * @throws CoreException
     */
    protected Map<IPath, IPath> resolveConflicts( IProject dest, IProject src, Set<IPath> destPaths,
            Set<IPath> srcPaths,
            Set<IPath> conflicts ) throws CoreException
    {
        Map<IPath, IPath> changes = new HashMap<IPath, IPath>();
        Set<String> usedShortNames = new HashSet<String>();
        Iterator<IPath> conflictPaths = conflicts.iterator();

        CompositeChange comp = new CompositeChange( NAME );
        while ( conflictPaths.hasNext() )
        {
            IPath path = conflictPaths.next();
            // Removing through the iterator empties the caller's conflicts set as it is processed.
            conflictPaths.remove();
            IPath newPath = path;

            boolean canCreate;
            do
            {
                // Tries successive names until one is unused in both projects, accepted by
                // canCreateFile, and not a component short name already given out in this call.
                newPath = ComponentLibraryUtils.nextName( newPath );
                if ( !canCreateFile( dest.getFile( newPath ), false ) )
                    return null;
                String shortName = newPath.removeFileExtension().lastSegment();
                boolean shortNameConflict = ComponentLibraryUtils.isComponentFile( dest.getFile( newPath ) ) &&
                        usedShortNames.contains( shortName );
                canCreate = canCreateFile( dest.getFile( newPath ), true ) && !shortNameConflict;

            } while ( srcPaths.contains( newPath ) || destPaths.contains( newPath ) || !canCreate );

            // A rename whose refactoring produced no change is logged and left out of the returned
            // map, although the loop still records the new name as taken.
            Change c = renameFile( src.getFile( path ), newPath.lastSegment() );
            if ( c == null )
            {
                GlobalLog.log( "Error renaming " + path + " to " + newPath ); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                assert false;
            }
            else 
            {
                comp.add( c );
                changes.put( path, newPath );
            }
            
            
            // Updating both sets keeps later conflicts from choosing a name just given out.
            srcPaths.remove( path );
            destPaths.add( newPath );
            if ( ComponentLibraryUtils.isComponentFile( dest.getFile( newPath ) ) )
            {
                // Component short names must be unique even across folders, so each new one is
                // reserved.
                usedShortNames.add( newPath.removeFileExtension().lastSegment() );
            }
        }
        
        Change safeChange = generateOrderedChange( comp );
        new PerformChangeOperation( safeChange ).run(new NullProgressMonitor());
        
        return changes;
    }

    /**
     * Return whether a file can be created
     * 
     * @param file file to be created
     * @param doConflictCheck whether to check for conflicts
     * @return can create files
     */
    protected boolean canCreateFile( IFile file, boolean doConflictCheck )
    {
        return true;
    }

    /**
     * newName includes the extension, which is stripped from its last dot when the file has one.
     * Example: "Button1.mxml" becomes "Button1". Components are renamed as types so their
     * references follow; everything else is renamed as an asset.
     */
    private Change renameFile( IFile file, String newName ) throws CoreException
    {
        String ext = file.getFileExtension();
        String nameWithoutExtension;
        if ( ext == null )
        {
            nameWithoutExtension = newName;
        }
        else
        {
            int dotIndex = newName.lastIndexOf( '.' );
            nameWithoutExtension = newName.substring( 0, dotIndex );
        }

        if ( ComponentLibraryUtils.isComponentFile( file ) )
        {
            return renameComponent( file, nameWithoutExtension );
        }
        else
        {
            return renameAsset( file, nameWithoutExtension );
        }
    }

    private Change renameAsset( IFile asset, String newName ) throws CoreException
    {
        // Keeps the asset in its folder and appends the original extension to the new base name.
        AssetRenameRefactoring r = new AssetRenameRefactoring();
        r.setSource( new AssetDescriptor( asset.getFullPath(), true ) );
        IPath newPath = asset.getFullPath().removeLastSegments( 1 ).append(
                newName + '.' + asset.getFileExtension() );
        r.setDestination( new AssetDescriptor( newPath, true ) );

        // The refactoring resolves references through the code model, so the project is registered
        // first.
        CMFactory.getRegistrar().registerProject( asset.getProject(), null );

        return getChangeFromRefactoring( r );
    }

    private Change moveAsset( IFile asset, IFile newFileLocation ) throws CoreException
    {
        // Same refactoring as renameAsset, but the destination is a full path that may be in
        // another folder.
        AssetRenameRefactoring r = new AssetRenameRefactoring();
        r.setSource( new AssetDescriptor( asset.getFullPath(), true ) );
        IPath newPath = newFileLocation.getFullPath();
        r.setDestination( new AssetDescriptor( newPath, true ) );

        CMFactory.getRegistrar().registerProject( asset.getProject(), null );

        return getChangeFromRefactoring( r );
    }

    private Change renameComponent( IFile comp, String newName ) throws CoreException
    {
        // The new name must be set on the processor, and the processor's parameters set under the
        // code-model lock, before conditions are checked.
        TypeRenameProcessor proc = new TypeRenameProcessor();
        ASRenameRefactoring r = new ASRenameRefactoring( proc );
        proc.setNewName( newName );
        CMFactory.getRegistrar().registerProject( comp.getProject(), null );

        synchronized ( CMFactory.getLockObject() )
        {
            proc.setParameters( ComponentRenameOperation.getDefinitionLinkForFile( comp ), comp );
        }

        Change c = getChangeFromRefactoring( r );
        return c;
    }

    /**
     * Checks all conditions and creates the change in one operation. With WARNING as the failing
     * severity, a warning or worse counts as failed, no change is created and null is returned.
     * Any non-OK status is logged.
     */
    private Change getChangeFromRefactoring(Refactoring r) throws OperationCanceledException, CoreException
    {
        CreateChangeOperation op = new CreateChangeOperation( new CheckConditionsOperation( r,
                CheckConditionsOperation.ALL_CONDITIONS ), RefactoringStatus.WARNING );
        op.run( new NullProgressMonitor() );
        if ( !op.getConditionCheckingStatus().isOK() )
        {
            GlobalLog.log( "Refactoring error while importing collection" + op.getConditionCheckingStatus() ); //$NON-NLS-1$
        }
        return op.getChange();
    }

    private void initMonitor( IProgressMonitor monitor )
    {
        // 5 + 20 + 95 = 120 units in total.
        int workUnits = EXPAND_FXP_WORK_UNITS + CLASH_CHECK_WORK_UNITS + MOVE_FILES_WORK_UNITS;

        monitor.beginTask( NAME, workUnits );
    }

    /**
     * Fixed to OK_STATUS in this class, so run never stops here.
     */
    private IStatus checkPreconditions( IProgressMonitor monitor )
    {
        return Status.OK_STATUS;
    }

    /**
     * Accepts only library projects; anything else, including null, yields an invalid result with
     * the invalid-collection message for a dialog.
     */
    protected ProjectValidateResult isValidProject( IActionScriptProject proj, IProgressMonitor monitor )
    {
        ProjectValidateResult result = new ProjectValidateResult();
        if ( !( proj instanceof IFlexLibraryProject ) )
        {
            result.valid = false;
            result.shouldShowErrorDialog = true;
            result.errorDialogMessage = Messages.getString( "Library.ImportErrorInvalidCollection" ); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Maps each component or asset under the container to the path relative to its own project;
     * collecting into a set removes duplicates.
     */
    protected Set<IPath> getProjectRelativeFileNames( IContainer proj ) throws CoreException
    {
        Set<IFile> files = ComponentLibraryUtils.collectComponentsAndAssets( proj );
        CollectionsUtil.IMapFunction<IFile, IPath> fileToProjectRelPath = new CollectionsUtil.IMapFunction<IFile, IPath>() {

            public IPath apply( IFile input )
            {
                return input.getProjectRelativePath();
            }

        };
        List<IPath> paths = CollectionsUtil.map( files, fileToProjectRelPath );
        Set<IPath> toReturn = new HashSet<IPath>();
        toReturn.addAll( paths );

        return toReturn;
    }

    /**
     * Flattens a change tree into one composite ordered in three groups. Leaf changes of other
     * kinds come first, then one TextFileChange per file with all edits to that file merged, then
     * every MoveFileChange. Text edits therefore apply while each file is still at the location
     * its change names. Validation data is initialized only now, after merging, so it reflects the
     * final change objects.
     */
    private Change generateOrderedChange( Change c )
    {
        CompositeChange toReturn = new CompositeChange( NAME );
        Map<IFile, TextFileChange> fileChanges = new HashMap<IFile, TextFileChange>();
        List<MoveFileChange> moves = new ArrayList<MoveFileChange>();

        migrateChanges( toReturn, c, fileChanges, moves );

        for ( TextFileChange txt : fileChanges.values() )
        {
            txt.initializeValidationData( new NullProgressMonitor() );
            toReturn.add( txt );
        }

        for ( MoveFileChange mv : moves )
        {
            toReturn.add( mv );
        }

        return toReturn;
    }

    /**
     * Walks the tree depth-first, detaching each change from its old parent because a Change can
     * belong to only one composite. Composites are dissolved into their leaves. Text changes are
     * grouped by file, with a second change to a file replaced by a new TextFileChange holding
     * both edits, and moves are queued for the end. Any other change is added to dest in visiting
     * order.
     */
    private void migrateChanges(
            CompositeChange dest,
            Change source,
            Map<IFile, TextFileChange> fileChangeMap,
            List<MoveFileChange> moves )
    {
        // remove the change from the source's parent
        if ( source.getParent() instanceof CompositeChange )
        {
            ( (CompositeChange)source.getParent() ).remove( source );
        }

        if ( source instanceof CompositeChange )
        {
            for ( Change c : ( (CompositeChange)source ).getChildren() )
            {
                migrateChanges( dest, c, fileChangeMap, moves );
            }
            return;
        }

        if ( source instanceof TextFileChange )
        {
            IFile file = ( (TextFileChange)source ).getFile();
            if ( !fileChangeMap.containsKey( file ) )
            {
                fileChangeMap.put( file, (TextFileChange)source );
            }
            else
            {
                TextFileChange mapChange = fileChangeMap.get( file );
                TextEdit newEdit = mergeEdits( mapChange.getEdit(), ( (TextFileChange)source ).getEdit() );
                fileChangeMap.remove( mapChange );
                mapChange = new TextFileChange( mapChange.getName(), file );
                mapChange.setEdit( newEdit );
                fileChangeMap.put( file, mapChange );
            }
        }
        else if ( source instanceof MoveFileChange )
        {
            moves.add( (MoveFileChange)source );
        }
        else
        {
            dest.add( source );
        }
    }

    /**
     * Moves the child edits of both roots under one new MultiTextEdit; the edits must not overlap,
     * or addChildren throws MalformedTreeException.
     */
    private TextEdit mergeEdits( TextEdit source1, TextEdit source2 )
    {
        MultiTextEdit toReturn = new MultiTextEdit();

        TextEdit[] edits = source1.removeChildren();
        toReturn.addChildren( edits );
        edits = source2.removeChildren();
        toReturn.addChildren( edits );
        return toReturn;
    }
}
